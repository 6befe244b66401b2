/*
 * Extracts the game's bundled resource archives, listed in UpdateConfig.assetZipFiles, one at a
 * time into the app files directory, resuming from the count of finished archives kept in the
 * local version config. startUnzip picks the starting point, unzipNextResource extracts the
 * archive at index unzipCount, and the unzip task's finish and failure callbacks post messages 6
 * and 8 to a Handler, which runs onUnzipSuccess or onUnzipFailed. Each success advances the count,
 * saves it and starts the next archive. init must run first, since it supplies versionInfo and
 * apkVersionManager.
 */
package my.alvinex.moyu.update.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.example.commonlib.R;

import java.io.InputStream;

import my.alvinex.moyu.callback.UnityCallback;
import my.alvinex.moyu.data.version.ApkVersionManager;
import my.alvinex.moyu.data.version.file.VersionInfo;
import my.alvinex.moyu.def.UpdateConfig;
import my.alvinex.moyu.define.CSUpdateState;
import my.alvinex.moyu.update.HotUpdateMgr;
import my.alvinex.moyu.update.manager.locator.ComponentLocator;
import my.alvinex.moyu.utility.AppUtils;
import my.alvinex.moyu.utility.Logger;
import my.alvinex.moyu.utility.download.ExtractListener;
import my.alvinex.moyu.utility.download.ThreadTracker;
import my.alvinex.moyu.utility.download.Unzipper;

/**
 * 游戏资源压缩包解压管理器
 */
public class GameResUnzipManager extends ComponentLocator {
    /**
     * Persisted local config; its unzipCount is both the number of finished archives and the index
     * of the next one.
     */
    VersionInfo versionInfo;
    ApkVersionManager apkVersionManager;
    /**
     * The running unzip task, kept so a later call can interrupt it.
     */
    Unzipper unzipTask;
    /**
     * Consecutive failures on the current archive; reset on each success and on each startUnzip.
     */
    int retryCount = 0;
    /**
     * When true, progress is shown and message 30 goes to HotUpdateMgr once two archives are done.
     */
    boolean needNotify = false;

    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * creates this manager; the unzip callbacks post here instead of continuing on the worker.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //解压下一个压缩包
                case 6:
                    onUnzipSuccess();
                    break;
                case 8:
                    onUnzipFailed();
                    break;
                case 19:
                    reportUnzipError();
                    break;
            }
        }
    };

    /**
     * 已经解压了几份
     */
    public int getUnzippedCount() {
        return versionInfo.unzipCount;
    }

    public boolean needFullUnzip() {
        Logger.debug("是否第一次打开游戏:" + UpdateConfig.firstLaunch + "是否覆盖安装 :" + UpdateConfig.overwriteInstall);
        return UpdateConfig.firstLaunch || UpdateConfig.overwriteInstall;
    }

    public void setUnzipping(boolean needNotify) {
        this.needNotify = needNotify;
    }

    public void interruptUnzip() {
        if (unzipTask != null) {
            unzipTask.interrupt();
        }
    }

    public void reportUnzipError() {
        UnityCallback.sendUnityCallback(UnityCallback.unzipCallback, "-2");
    }

    public void unzipResource(String resource) {
        // Stops any earlier task before the unzipTask reference is replaced.
        interruptUnzip();

        InputStream inputstream = GameResUnzipManager.class.getResourceAsStream(resource);
        // A missing archive is counted as done, so the chain moves on to the next index.
        if (inputstream == null) {
           Logger.error("没有获取到文件，跳过解压" + resource);

           //模拟解压成功，经 Handler 发送，否则可能会递归爆栈
           handler.sendEmptyMessage(6);
           return;
        }

        unzipTask = new Unzipper(inputstream, AppUtils.getFilesDirPath(context), new ExtractListener() {
            @Override
            public void onProgress(int progress, int total) {
                if (needNotify) {
                    // Stage and text follow the archive index: unzipCount 1 gives stage 2 with
                    // Unzip_Second, while any other count, e.g. 0 or 2, gives stage 1 with
                    // Unzip_First.
                    int stage=1;
                    int stringId=R.string.Unzip_First;
                    if (versionInfo.unzipCount==1) {
                        stage=2;
                        stringId=R.string.Unzip_Second;
                    }
                    AppUtils.sendProgressMessage(context, stage, progress, total, stringId);
                }
            }

            @Override
            public void onFinish() {
                handler.sendEmptyMessage(6);
            }

            @Override
            public void onFailure(Exception e) {
                handler.sendEmptyMessage(8);
            }

            @Override
            public void onInvalidSource() {
                Logger.debug("没有拿到压缩资源");
            }
        });

        ThreadTracker.track(unzipTask);
        unzipTask.start();
    }

    public boolean hasMoreToUnzip() {
        return getFinishedCount()<UpdateConfig.assetZipFiles.length;
    }

    /**
     * 解压全部
     */
    public void startUnzipAll() {
        startUnzip(needNotify);

    }

    /**
     * 开始解压
     * @param needNotify 解压完是否通知游戏
     */
    public void startUnzip(boolean needNotify) {
        this.needNotify=needNotify;
        retryCount = 0;
        if (!UpdateConfig.skipResUnzip) {
            // First launch or overwrite install restarts from the first archive even if a count
            // was saved.
            if (needFullUnzip()) {
                Logger.debug("首次进入游戏或者覆盖安装，需要重新解压压缩包");
                versionInfo.unzipCount = 0;
                unzipNextResource();
            }
            else if (versionInfo.unzipCount < UpdateConfig.assetZipFiles.length) {
                Logger.debug("当前解压完成个数为:" + versionInfo.unzipCount + "    总共个数为:" + UpdateConfig.assetZipFiles.length + "  继续解压未完成压缩包");
                // A negative saved count would make unzipNextResource do nothing, so it is clamped
                // to start at index 0.
                if (versionInfo.unzipCount < 0) {
                    versionInfo.unzipCount = 0;
                }

                unzipNextResource();
            } else {
                // Nothing to extract, either skipped by config or already complete: message 19
                // sends "-2" to the Unity unzip callback, and the game is told to continue when
                // needNotify is set.
                handler.sendEmptyMessage(19);

                if (this.needNotify) {
                    HotUpdateMgr.getInstance().SendMessage(30);
                }
            }
        } else {
            handler.sendEmptyMessage(19);

            if (this.needNotify) {
                HotUpdateMgr.getInstance().SendMessage(30);
            }
        }
    }

    public void onUnzipFailed() {
        retryCount++;
        // The third consecutive failure gives up: 8001 if no archive has finished yet, 8002
        // otherwise, e.g. three failures on the second archive (unzipCount 1) report 8002.
        if (retryCount >= 3) {
            int unzipErrorId=8001;
            if (versionInfo.unzipCount>0) {
                unzipErrorId = 8002;
            }

            UpdateConfig.updateState = CSUpdateState.UpdateState.unzip_reszip_failed;
            AppUtils.sendUpdateMessage(unzipErrorId, null);
            return;
        }

        // unzipCount is unchanged, so this retries the same archive.
        unzipNextResource();
    }

    public void onUnzipSuccess() {
        retryCount = 0;
        versionInfo.unzipCount++;

        Logger.debug("当前解压完成个数为:" + versionInfo.unzipCount);
        //前两个压缩包解压完成后通知游戏
        if (needNotify && versionInfo.unzipCount == 2) {
            HotUpdateMgr.getInstance().SendMessage(30);
        }

        // Saved after every archive so an interrupted run resumes from the next one.
        apkVersionManager.saveLocalConfig();

        // Unity receives the new count as a string, e.g. "2" after the second archive.
        UnityCallback.sendUnityCallback(UnityCallback.unzipCallback, String.valueOf(versionInfo.unzipCount));

        if (versionInfo.unzipCount < 0) {
            return;
        }

        // With three archives, counts 1 and 2 start the next archive and count 3 ends the chain.
        if (versionInfo.unzipCount < UpdateConfig.assetZipFiles.length) {
            unzipNextResource();
        } else {
            Logger.debug("全部游戏资源解压完成");
            versionInfo.unzipCount = UpdateConfig.assetZipFiles.length;
        }
    }

    /**
     * 已完成解压的资源个数，未初始化时视为全部完成
     */
    public int getFinishedCount() {
        // Before init both are null, so every archive counts as finished and hasMoreToUnzip is
        // false.
        if (apkVersionManager==null || versionInfo==null) {
            return UpdateConfig.assetZipFiles.length;
        }
        else {
            return versionInfo.unzipCount;
        }
    }

    public void init(Context context) {
        this.context=context;

        this.apkVersionManager=HotUpdateMgr.getInstance().apkVersionManager;
        // versionInfo is the object apkVersionManager saves, so count changes reach storage
        // through saveLocalConfig.
        this.versionInfo=apkVersionManager.localConfig;
    }

    /**
     * 解压下一份游戏资源压缩包
     */
    void unzipNextResource() {
        if (versionInfo.unzipCount < 0) {
            return;
        }

        if (versionInfo.unzipCount<=UpdateConfig.assetZipFiles.length
                && versionInfo.unzipCount < UpdateConfig.assetZipFiles.length) {
            // The count doubles as the index, e.g. count 1 extracts assetZipFiles[1].
            String resourceName= UpdateConfig.assetZipFiles[versionInfo.unzipCount];
            Logger.debug("开始解压游戏资源压缩包:" + resourceName);
            unzipResource(resourceName);
        }
    }
}
