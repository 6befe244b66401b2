/*
 * Makes sure the game's necessary resource package is present and current. checkNecessaryRes
 * compares the local specialResVersion with the APK version: a lower local version extracts the
 * package bundled as UpdateConfig.specialResAsset, and after a successful extraction, or directly
 * when none is needed, downloadSpecialRes fetches a newer package when the server version calls
 * for it. Completion is signalled to HotUpdateMgr with message 14, while download, HTTP and
 * extraction errors send message 15 along with a 600x error code. Versions are saved through the
 * shared ApkVersionManager, which init must set first.
 */
package my.alvinex.moyu.update.manager;

import android.content.Context;

import com.example.commonlib.R;

import java.io.InputStream;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.UnknownHostException;

import my.alvinex.moyu.data.version.ApkVersionManager;
import my.alvinex.moyu.data.version.file.VersionInfo;
import my.alvinex.moyu.def.UpdateConfig;
import my.alvinex.moyu.define.CSUpdateState;
import my.alvinex.moyu.update.HotUpdateMgr;
import my.alvinex.moyu.update.manager.locator.ComponentLocator;
import my.alvinex.moyu.utility.AppUtils;
import my.alvinex.moyu.utility.Logger;
import my.alvinex.moyu.utility.download.FileDownloadListener;
import my.alvinex.moyu.utility.download.ExtractListener;
import my.alvinex.moyu.utility.download.FileDownloader;
import my.alvinex.moyu.utility.download.ThreadTracker;
import my.alvinex.moyu.utility.download.Unzipper;

/**
 * 负责解压和更新必要资源
 */
public class SpecialResUpdater extends ComponentLocator {
    /**
     * Shared with HotUpdateMgr; holds both localConfig and serverConfig.
     */
    ApkVersionManager apkVersionManager;
    /**
     * Remembered so recheckSpecialRes repeats the last call's progress setting.
     */
    boolean needNotify;
    boolean hasChecked = false;

    /**
     * 下载特殊的必要资源
     */
    public void downloadSpecialRes() {
        // A result other than -1 means the local package is not older than the server one, so
        // nothing is downloaded and the flow continues with message 14.
        if (apkVersionManager.compareSpecialResVersion() != -1) {
            Logger.debug("unity必要资源无需更新");
            HotUpdateMgr.getInstance().SendMessage(14);
            return;
        }

        Logger.debug("开始下载SpecialRes.zip");
        // The CDN version is appended directly to the URL string, with no separator added here.
        String url = apkVersionManager.serverConfig.specialResUrl + apkVersionManager.serverConfig.cdnVersion;
        // Downloads go to the external data directory's files/ folder, while the bundled package
        // is extracted into getFilesDirPath.
        String filesPath = AppUtils.getExternalDataDirPath(context) + "files/";

        FileDownloader fileDownloader = new FileDownloader(url, filesPath,
            new FileDownloadListener() {
                @Override
                public void onProgress(int progress, int total) {
                    // Progress is shown only when the local config is marked as needing an update,
                    // independent of needNotify.
                    if (apkVersionManager.localConfig.needUpdate) {
                        AppUtils.sendProgressMessage(context, 70, progress, total, R.string.Update_SpecialRes);
                    }
                }

                @Override
                public void onComplete() {
                    Logger.debug("SpecialRes.zip下载并解压完成");
                    // The server version is copied locally only on completion, so an interrupted
                    // download is retried on the next check.
                    apkVersionManager.localConfig.specialResVersion = apkVersionManager.serverConfig.specialResVersion;
                    apkVersionManager.saveLocalConfig();
                    UpdateConfig.updateState = CSUpdateState.UpdateState.NecessaryRes_Load_Success;
                    HotUpdateMgr.getInstance().SendMessage(14);
                }

                @Override
                public void onHttpError(int statusCode) {
                    // The HTTP status is folded into the code, e.g. 503 becomes 6001503.
                    int errorId = statusCode + 6001000;
                    HotUpdateMgr.getInstance().SendMessage(15);
                    AppUtils.sendUpdateMessage(errorId, null);
                }

                @Override
                public void onError(Exception e) {
                    UpdateConfig.updateState = CSUpdateState.UpdateState.NecessaryRes_Load_Failed;
                    int errorId = 6002;
                    AppUtils.sendStatusText(e.getMessage());
                    Logger.error("TOAST：：：" + e.getMessage());
                    // Connection-level failures report 6004; other exceptions 6002.
                    if (e instanceof SocketException || e instanceof UnknownHostException || e instanceof ProtocolException) {
                        errorId = 6004;
                    }
                    AppUtils.sendUpdateMessage(errorId, null);
                    HotUpdateMgr.getInstance().SendMessage(15);
                }

                @Override
                public void onLengthMismatch(String detail) {
                    UpdateConfig.updateState = CSUpdateState.UpdateState.NecessaryRes_Load_Failed;
                    Logger.error("SpecialRes压缩包文件校验失败" + detail);
                    int errorId = 6005;
                    AppUtils.sendUpdateMessage(errorId, detail);
                }
            });

        ThreadTracker.track(fileDownloader);
        fileDownloader.start();
    }

    /**
     * 使用上次的通知设置重新检查
     */
    public void recheckSpecialRes() {
        checkNecessaryRes(needNotify);
    }

    /**
     * 检查必要资源：本地版本低于APK版本时解压内置包，否则检查是否需要下载更新
     *
     * @param needNotify 解压时是否发送进度
     *
     */
    public void checkNecessaryRes(boolean needNotify) {
        if (hasChecked) {
            Logger.debug("NecessaryResources already been checked,will not check once more");
        }

        hasChecked = true;
        this.needNotify = needNotify;

        VersionInfo versionInfo = HotUpdateMgr.getInstance().apkVersionManager.localConfig;

        Logger.debug("SpecialRes本地必要资源版本:" + versionInfo.specialResVersion + "   APK版本:" + UpdateConfig.apkVersionName);
        // E.g. local 1.0.0 with APK 1.1.0 extracts the bundled package; an equal version skips
        // straight to the download check.
        if (AppUtils.compareVersions(versionInfo.specialResVersion, UpdateConfig.apkVersionName) == -1) {
            Logger.debug("SpecialRes需要解压必要资源");
            unzipNecessaryRes();
        } else {
            Logger.debug("SpecialRes不需要重新解压unity必要资源,检查是否需要更新");
            downloadSpecialRes();
        }
    }

    /**
     * 首次进入游戏等情况下，需要解压的必要资源zip包
     */
    public void unzipNecessaryRes() {
        Logger.debug("首次安装/覆盖安装重新解压unity必要资源");
        InputStream inputstream = SpecialResUpdater.class.getResourceAsStream(UpdateConfig.specialResAsset);

        if (inputstream == null) {
            // 覆盖安装且APK版本更新时，跳过解压必要资源包的操作
            String apkVersionName = AppUtils.getVersionName(context);

            // When the bundled package is absent and the installed APK is newer than the recorded
            // APK version, e.g. 2.1 over 2.0, the local version is set to the installed one
            // without extracting, and the download check follows.
            if (AppUtils.compareVersions(apkVersionName, HotUpdateMgr.getInstance().apkVersionManager.localConfig.apkVersion) == 1) {
                apkVersionManager.localConfig.specialResVersion = apkVersionName;
                apkVersionManager.saveLocalConfig();
                Logger.debug("覆盖安装，跳过解压SpecialRes,直接检查是否更新,SpecialRes版本" + apkVersionName);
                downloadSpecialRes();
                return;
            }
        }

        Unzipper unzipper = new Unzipper(inputstream, AppUtils.getFilesDirPath(context), new ExtractListener() {
            @Override
            public void onProgress(int progress, int total) {
                if (needNotify) {
                    AppUtils.sendProgressMessage(context, 3, progress, total, R.string.Unzip_SpecialRes);
                }
            }

            @Override
            public void onFinish() {
                // Marks the package as matching this APK version so the next checkNecessaryRes
                // skips extraction.
                apkVersionManager.localConfig.specialResVersion = UpdateConfig.apkVersionName;
                apkVersionManager.saveLocalConfig();
                Logger.debug("完成unity必要资源解压,当前本地必要资源版本为:" + apkVersionManager.localConfig.specialResVersion);
                // Extraction is followed by the server check, so a bundled package older than the
                // server copy is still replaced.
                downloadSpecialRes();
            }

            @Override
            public void onFailure(Exception e) {
                Logger.error("必要资源解压失败");
                UpdateConfig.updateState = CSUpdateState.UpdateState.NecessaryRes_Load_Failed;
                AppUtils.sendStatusText(e.getMessage());
                Logger.error("TOAST：：：" + e.getMessage());
                // A failed unzip and an unusable source both report 6003 and message 15.
                AppUtils.sendUpdateMessage(6003, null);
                HotUpdateMgr.getInstance().SendMessage(15);
            }

            @Override
            public void onInvalidSource() {
                Logger.error("没有获得到资源:" + UpdateConfig.specialResAsset);
                UpdateConfig.updateState = CSUpdateState.UpdateState.NecessaryRes_Load_Failed;
                AppUtils.sendUpdateMessage(6003, null);
                HotUpdateMgr.getInstance().SendMessage(15);
            }
        });

        ThreadTracker.track(unzipper);
        unzipper.start();
    }

    public void init(Context context) {
        this.context=context;

        // The download and save steps read this field, so init must run before any check.
        this.apkVersionManager=HotUpdateMgr.getInstance().apkVersionManager;
    }
}
