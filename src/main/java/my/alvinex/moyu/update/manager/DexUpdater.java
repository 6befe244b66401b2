/*
 * Downloads and loads dex patches, and does nothing on any SDK level above UpdateConfig.targetSdk,
 * since every entry point checks that first. init must set the context first. beginUpdate stores
 * the URL, target version and progress flag, then calls prepare. prepare clears the dex patch
 * directory and starts a tracked download thread only when the recorded dex version is older than
 * the target. The download callbacks either record the new version and send message 26, or set a
 * dex failure state and send an error code. loadCachedDex injects the files already in the patch
 * directory when the app's own version is lower than the recorded dex version.
 */
package my.alvinex.moyu.update.manager;

import android.content.Context;

import com.example.commonlib.R;

import java.io.File;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.UnknownHostException;

import my.alvinex.moyu.def.PatchPaths;
import my.alvinex.moyu.def.UpdateConfig;
import my.alvinex.moyu.define.CSUpdateState.UpdateState;
import my.alvinex.moyu.ui.UpdateView;
import my.alvinex.moyu.update.HotUpdateMgr;
import my.alvinex.moyu.update.UpdateBootstrap;
import my.alvinex.moyu.update.loader.DexInjector;
import my.alvinex.moyu.update.manager.locator.ComponentLocator;
import my.alvinex.moyu.utility.AppUtils;
import my.alvinex.moyu.utility.FileUtils;
import my.alvinex.moyu.utility.Logger;
import my.alvinex.moyu.utility.download.FileDownloadListener;
import my.alvinex.moyu.utility.download.FileDownloader;
import my.alvinex.moyu.utility.download.ThreadTracker;

public class DexUpdater extends ComponentLocator {

    /**
     * Set by beginUpdate and read by prepare when it starts the download.
     */
    public String dexUrl;
    public String dexVersion;
    /**
     * Controls whether the download shows the loading view and progress messages.
     */
    private boolean showProgress = false;

    public void beginUpdate(String url, String targetVersion, boolean show) {
        if (android.os.Build.VERSION.SDK_INT > UpdateConfig.targetSdk) {
            Logger.debug("安卓9及以上跳过Dex更新");
            return;
        }
        dexUrl = url;
        dexVersion = targetVersion;
        showProgress = show;
        prepare();
    }


    private void loadLocalDex(String dexDirPath) {
        if (android.os.Build.VERSION.SDK_INT > UpdateConfig.targetSdk) {
            Logger.debug("安卓9及以上跳过Dex更新");
            return;
        }
        File dexDir = new File(dexDirPath);
        Logger.debug("开始遍历加载本地dex目录:" + dexDir.getPath());
        if (dexDir.exists()) {
            File[] dexFiles = dexDir.listFiles();
            // Selects any name ending in "dex", such as "classes.dex"; each match is injected in
            // the order listFiles returns them.
            for (File dexFile : dexFiles) {
                if (dexFile.getAbsolutePath().endsWith("dex")) {
                    Logger.debug("加载本地dex:" + dexFile);
                    DexInjector.injectDex(context, dexFile);
                }
            }
        }
    }


    // 本地dex版本较旧时清理目录并下载新的dex
    public void prepare() {
        if (android.os.Build.VERSION.SDK_INT > UpdateConfig.targetSdk) {
            Logger.debug("安卓9及以上跳过Dex更新");
            return;
        }
        // Only a result of -1 (local version older than target) starts a download; equal or newer
        // returns without sending message 26, unlike downloadDex.
        if (AppUtils.compareVersions(UpdateBootstrap.versionManager.dexInfo.version, dexVersion) != -1) {
            return;
        } else {
            // Recursively clears the old patch directory before the new download writes into it.
            FileUtils.delete(new File(PatchPaths.getDexPatchDir(context)), true);
            downloadDex(dexUrl, dexVersion, showProgress);
        }
    }

    public void init(Context context) {
        // Must be called before the other methods, because the paths, version checks and injection
        // all read this context.
        this.context = context;
    }

    public void loadCachedDex() {
        //如果有补丁dex,加载dex补丁
        if (android.os.Build.VERSION.SDK_INT > UpdateConfig.targetSdk) {
            Logger.debug("安卓9及以上跳过Dex更新");
            return;
        }
        // 当前apk版本低于patch版本时加载
        if (AppUtils.compareVersions(AppUtils.getVersionName(context), UpdateBootstrap.versionManager.dexInfo.version) == -1) {
            loadLocalDex(PatchPaths.getDexPatchDir(context));
        }

    }

    void downloadDex(final String dexUrl, final String ver, final boolean showProgress) {
        if (android.os.Build.VERSION.SDK_INT > UpdateConfig.targetSdk) {
            Logger.debug("安卓9及以上跳过Dex更新");
            return;
        }
        // Missing inputs still send message 26, so the update flow moves on instead of stalling.
        if (context == null || ver == null || ver.isEmpty() || dexUrl == null || dexUrl.isEmpty()) {
            HotUpdateMgr.getInstance().SendMessage(26);
            return;
        }
        // Repeats the version check because this package-private method can be called without
        // going through prepare.
        if (AppUtils.compareVersions(UpdateBootstrap.versionManager.dexInfo.version, ver) != -1) {
            //dex有了
            HotUpdateMgr.getInstance().SendMessage(26);
            return;
        }
        if (showProgress) UpdateView.getInstance().showUpdateLoading();
        String resDir = PatchPaths.getDexPatchDir(context);
        // Progress message type 30 starts at 0 of 1 before any bytes arrive.
        if (showProgress) AppUtils.sendProgressMessage(context, 30, 0, 1, R.string.soft_update_dex);
        final Thread downloadTask = new FileDownloader(dexUrl, resDir,
                new FileDownloadListener() {

                    @Override
                    public void onProgress(int current, int total) {
                        if (showProgress)
                            AppUtils.sendProgressMessage(context, 30, current, total, R.string.soft_update_dex);
                    }

                    @Override
                    public void onComplete() {
                        Logger.debug("Dex资源下载完成");
                        if (showProgress)
                            AppUtils.sendProgressMessage(context, 30, 1, 1, R.string.soft_update_dex);

                        // The version is recorded only on completion, so an interrupted download
                        // leaves the old version and the next prepare downloads again.
                        UpdateBootstrap.versionManager.dexInfo.version = ver;
                        UpdateBootstrap.versionManager.saveIfAllUnchanged();
                        HotUpdateMgr.getInstance().SendMessage(26);
                    }

                    @Override
                    public void onHttpError(int errorCode) {
                        UpdateConfig.updateState = UpdateState.dex_Load_Failed;
                        // HTTP codes are offset into one number; for example, 404 becomes 4001404.
                        AppUtils.sendUpdateMessage(4001000 + errorCode, null);
                    }


                    @Override
                    public void onError(Exception ex) {
                        UpdateConfig.updateState = UpdateState.dex_Load_Failed;
                        AppUtils.sendStatusText(ex.getMessage());
                        Logger.error("TOAST：：：" + ex.getMessage());
                        // Network-level failures report 4004; any other exception reports 4002.
                        if (ex instanceof SocketException || ex instanceof UnknownHostException || (ex instanceof ProtocolException))
                            AppUtils.sendUpdateMessage(4004, null);
                        else
                            AppUtils.sendUpdateMessage(4002, null);
                    }

                    @Override
                    public void onLengthMismatch(String detail) {
                        UpdateConfig.updateState = UpdateState.dex_Load_Failed;
                        Logger.error("Dex压缩包文件校验失败" + detail);
                        AppUtils.sendUpdateMessage(4005, detail);
                    }
                });

        // Registered with ThreadTracker before it is started.
        ThreadTracker.track(downloadTask);
        downloadTask.start();
    }

}
