/*
 * Brings the native libraries up to a requested version: start records the download URL, target
 * version and notify flag, then checkSoVersion either reports done at once with message 24 to
 * HotUpdateMgr or downloads the libraries into the original lib directory for UpdateConfig.cpuAbi.
 * After the download, a FileMover thread moves the files to the patch lib path, and its success
 * callback records the new version in UpdateBootstrap.versionManager, saves it and loads the
 * libraries. Failures set the so_Load_Failed state and report a numeric error through
 * AppUtils.sendUpdateMessage.
 */
package my.alvinex.moyu.update.manager;

import android.content.Context;

import com.example.commonlib.R;

import java.io.File;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.List;

import my.alvinex.moyu.data.version.VBVersionManager;
import my.alvinex.moyu.def.PatchPaths;
import my.alvinex.moyu.def.UpdateConfig;
import my.alvinex.moyu.define.CSUpdateState;
import my.alvinex.moyu.ui.UpdateView;
import my.alvinex.moyu.update.HotUpdateMgr;
import my.alvinex.moyu.update.UpdateBootstrap;
import my.alvinex.moyu.update.loader.NativeLibLoader;
import my.alvinex.moyu.update.manager.locator.ComponentLocator;
import my.alvinex.moyu.utility.AppUtils;
import my.alvinex.moyu.utility.Logger;
import my.alvinex.moyu.utility.download.FileDownloadListener;
import my.alvinex.moyu.utility.download.FileDownloader;
import my.alvinex.moyu.utility.download.FileMover;
import my.alvinex.moyu.utility.download.MoveCallback;
import my.alvinex.moyu.utility.download.ThreadTracker;

/**
 * 负责更新原生代码库 so文件
 */
public class SoLibUpdater extends ComponentLocator {
    /**
     * Source of the library package; set by start.
     */
    public String downloadUrl;
    /**
     * Version requested by the caller; written into soInfo once the move succeeds.
     */
    public String soVersion;
    /**
     * Controls whether loading UI and progress are shown and whether message 24 follows a
     * successful move.
     */
    private boolean notifyOnFinish = false;

    /**
     * 检查lib库版本号
     */
    public void checkSoVersion() {
        // compareVersions returns -1 when the first version is lower, so only a recorded version
        // below soVersion triggers a download; an equal or newer one, e.g. 1.2 against 1.2,
        // reports done with message 24.
        if (AppUtils.compareVersions(UpdateBootstrap.versionManager.soInfo.version, soVersion) != -1) {
            HotUpdateMgr.getInstance().SendMessage(24);
        } else {
            UpdateConfig.updateState = CSUpdateState.UpdateState.so_Loading;
            downloadSoLib(null);
        }
    }

    public void init(Context context) {
        this.context=context;
        Logger.debug("SoEngine");
    }


    /**
     * 移动路径
     */
    public void moveSoFiles() {
        Logger.debug("移动So文件，从" + PatchPaths.getOriginalLibDir(context, UpdateConfig.cpuAbi) + "移动至" + PatchPaths.getAssetPatchLibPath(context, UpdateConfig.cpuAbi));
        // Both paths come from the same cpuAbi, so source and target stay matched to one ABI.
        final File source = new File(PatchPaths.getOriginalLibDir(context, UpdateConfig.cpuAbi));
        File target = new File(PatchPaths.getAssetPatchLibPath(context, UpdateConfig.cpuAbi));

        Thread thread = new FileMover(source, target, new MoveCallback() {
            @Override
            public void onMoved(File resultFile) {
                Logger.debug("So移动完成，准备加载");
                //记录当前so版本

                VBVersionManager versionManager = UpdateBootstrap.versionManager;
                // The version is recorded only after the move succeeds, so a failed download or
                // move leaves the old version and the next check tries again.
                versionManager.soInfo.version = soVersion;
                versionManager.saveIfAllUnchanged();

                // Loads from the original lib directory, which is the download destination rather
                // than the move target.
                loadSoLibrary(PatchPaths.getOriginalLibDir(context, UpdateConfig.cpuAbi));

                //需要时通知游戏
                if (notifyOnFinish) {
                    HotUpdateMgr.getInstance().SendMessage(24);
                }
            }

            @Override
            public void onError(Exception e) {
                UpdateConfig.updateState = CSUpdateState.UpdateState.so_Load_Failed;
                // Move failures report 5004.
                AppUtils.sendUpdateMessage(5004, null);
            }

        });

        ThreadTracker.track(thread);
        thread.start();
    }


    /**
     * 加载so库，此处的路径是原始lib路径。
     */
    public void loadSoLibrary(String libPath) {
        String apkVersion = AppUtils.getVersionName(context);
        // Only a library version newer than the installed APK version is loaded; otherwise the
        // libraries packaged with the APK stay in use.
        if (AppUtils.compareVersions(apkVersion, UpdateBootstrap.versionManager.soInfo.version) == -1) {
            Logger.debug("加载SoPatcher,路径：" + libPath);
            //加载lib下面的原始so库
            try {
                NativeLibLoader.loadNativeDirs(context, libPath);
            } catch (Throwable e) {
                Logger.exception("加载So异常", e);
            }
        }
    }


    /**
     * 下载So文件
     */
    void downloadSoLib(List<String> checkFiles) {

        final String destDir = PatchPaths.getOriginalLibDir(context, UpdateConfig.cpuAbi);
        if (notifyOnFinish)
            UpdateView.getInstance().showUpdateLoading();
        // This initial 0 of 1 progress is sent even when notifyOnFinish is false.
        AppUtils.sendProgressMessage(context, 10,
                0,1, R.string.soft_update_libso);
        FileDownloader fileDownloader= new FileDownloader(downloadUrl, destDir,
                new FileDownloadListener() {
                        @Override
                        public void onProgress(int progress, int total) {
                            if (notifyOnFinish)
                                AppUtils.sendProgressMessage(context, 10, progress, total, R.string.soft_update_libso);
                        }

                        @Override
                        public void onComplete() {
                            Logger.debug("So文件下载完成,准备移动至对应目录");
                            if (notifyOnFinish)
                                AppUtils.sendProgressMessage(context, 10, 1, 1, R.string.soft_update_libso);
                            // The move starts from the downloader's callback, continuing the chain
                            // on that thread.
                            moveSoFiles();
                        }

                        @Override
                        public void onHttpError(int statusCode) {
                            UpdateConfig.updateState = CSUpdateState.UpdateState.so_Load_Failed;
                            // The HTTP status is folded into the code, e.g. 404 becomes 5001404.
                            int errorId = statusCode + 5001000;
                            AppUtils.sendUpdateMessage(errorId, null);
                        }

                        @Override
                        public void onError(Exception e) {
                            UpdateConfig.updateState = CSUpdateState.UpdateState.so_Load_Failed;
                            int errorId = 5002;
                            AppUtils.sendStatusText(e.getMessage());
                            Logger.error("TOAST：：：" + e.getMessage());
                            // Connection-level failures report 5005; any other exception reports
                            // 5002 after its message is shown.
                            if (e instanceof SocketException || e instanceof UnknownHostException || e instanceof ProtocolException) {
                                errorId = 5005;
                            }
                            AppUtils.sendUpdateMessage(errorId, null);
                        }

                        @Override
                        public void onLengthMismatch(String detail) {
                            UpdateConfig.updateState = CSUpdateState.UpdateState.so_Load_Failed;
                            Logger.error("lib压缩包文件校验失败" + detail);
                            int errorId = 5006;
                            AppUtils.sendUpdateMessage(errorId, detail);
                        }
                    });

        ThreadTracker.track(fileDownloader);
        fileDownloader.start();
    }

    public void start(String downloadUrl, String soVersion, boolean needNotify) {
        this.downloadUrl = downloadUrl;
        this.soVersion = soVersion;
        this.notifyOnFinish = needNotify;

        //判断是否需要重新下载so文件
        checkSoVersion();
    }
}
