package my.alvinex.moyu.update.callback;

import android.os.Message;

/**
 * HotUpdateMgr 的消息码对应的更新回调
 */
public interface UpdateCallback {
    void onDexLoadSuccess();

    void onSoLoadSuccess();

    void onAndroidAssetSuccess();

    void onAndroidAssetFailed();

    void onVersionLoadSuccess();

    void onNecessaryResLoadFailed();

    void onNecessaryResLoadSuccess();

    void onSourceApkUnzipSuccess();

    void onGameResUnzipped();

    void onSourceApkUnzipFailed();

    void onMd5MapLoaded();

    void onVersionLoadFailed();

    void onLoadingShown();

    void onError(Message message);

    void onReserved();

    void onToast(Object text);

    void onProgress(int id, int progress, Object desc);
}
