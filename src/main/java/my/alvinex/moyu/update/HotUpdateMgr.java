/*
 * Drives the launch-time update flow as a singleton. Init shows the loading layout and starts a
 * server version check, and each asynchronous step then reports back through an integer message
 * code on mHandler. The handler maps each code to an UpdateCallback method, which records progress
 * in static UpdateConfig flags and re-runs CheckProcess. CheckProcess walks a fixed sequence of
 * gates and returns at the first unmet flag, often after starting the step that will satisfy it,
 * so repeated calls advance the flow one gate at a time. The flow ends only when CheckProcess
 * posts code 18, which launches the Unity activity.
 */
package my.alvinex.moyu.update;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import my.alvinex.moyu.callback.UnityCallback;
import my.alvinex.moyu.codec.ConfigCodec;
import my.alvinex.moyu.data.version.ApkVersionManager;
import my.alvinex.moyu.data.version.file.VersionInfo;
import my.alvinex.moyu.def.LoadCounter;
import my.alvinex.moyu.def.UpdateConfig;
import my.alvinex.moyu.def.Values;
import my.alvinex.moyu.define.CSUpdateState;
import my.alvinex.moyu.ui.UpdateView;
import my.alvinex.moyu.update.callback.UpdateCallback;
import my.alvinex.moyu.update.manager.ApkInstaller;
import my.alvinex.moyu.update.manager.GameResUnzipManager;
import my.alvinex.moyu.update.manager.locator.ComponentLocator;
import my.alvinex.moyu.update.manager.ResourceUpdater;
import my.alvinex.moyu.update.manager.SpecialResUpdater;
import my.alvinex.moyu.utility.AppUtils;
import my.alvinex.moyu.utility.ConfigManager;
import my.alvinex.moyu.utility.FileUtils;
import my.alvinex.moyu.utility.Logger;

public class HotUpdateMgr
{
    /**
     * Created lazily by getInstance with no locking, so every caller shares the fields below.
     */
    private static HotUpdateMgr instance = null;
    /**
     * Static, and replaced by each SetHandler call; while it is null, SendMessage drops messages.
     */
    public static Handler mHandler;
    /**
     * Static record of the first Activity passed to Init, which repeatOpenActivity uses to detect
     * a second launch.
     */
    private static Activity mActivity;
    Class<?> unityActivity;
    public ApkVersionManager apkVersionManager;
    /**
     * One-shot guards, each set before its step starts, so later CheckProcess passes don't restart
     * the game-resource unzip, the necessary-resource check or the original-APK unzip.
     */
    boolean checkResUnzip = false;
    boolean checkSpecialRes = false;
    boolean checkRealSourceDirUnzip = false;


    /**
     * Counts CheckProcess calls and is used only in log output.
     */
    int checkProcessTimes = 0;
    /**
     * Set only by restartCheck and never cleared in this class, so once it is true every later
     * CheckProcess pass stops before launching Unity.
     */
    private boolean waitRestart = false;
    private Context mContext;

    /**
     * Chains the native patch steps behind flags that the callbacks set. The so update is always
     * requested, the assets update is added once onSoLoadSuccess has set soLoaded, and the dex
     * update once onAndroidAssetSuccess has set assetsLoaded. Each call reissues every step already
     * unlocked, and nothing runs unless loading is shown and the server config enables Android
     * updates.
     */
    private void androidPatcherCheck() {
        if (!UpdateConfig.loadingShown)
            return;
        if (this.apkVersionManager != null) {
            VersionInfo serverConfig = this.apkVersionManager.serverConfig;
            if (serverConfig != null && serverConfig.openAndroidUpdate) {

                UpdateBootstrap.checkSoUpdate(this.apkVersionManager.serverConfig);
                if (UpdateConfig.soLoaded) {

                    UpdateBootstrap.checkAssetsUpdate(this.apkVersionManager.serverConfig);
                    if (UpdateConfig.assetsLoaded) {

                        UpdateBootstrap.checkDexUpdate(this.apkVersionManager.serverConfig);
                    }
                }

            }
        }

    }

    public static HotUpdateMgr getInstance() {
        if (instance == null) {
            instance = new HotUpdateMgr();
        }
        return instance;
    }

    /**
     * If a dex update raised needRestart, clears it, marks this manager as waiting for
     * a restart and shows the restart tip, passing true only when restartAfterUpdate equals 1.
     */
    private void restartCheck() {
        Logger.debug("更新完毕，是否需要重启：" + UpdateConfig.needRestart + "------------checkTimes:" + this.checkProcessTimes);
        if (UpdateConfig.needRestart) {
            UpdateConfig.needRestart = false;
            this.waitRestart = true;
            UpdateView.getInstance().showRestartTip(UpdateConfig.restartAfterUpdate == 1);
        }
    }

    /**
     * Gates in order: loading window shown (code 12), version loaded (code 2), md5 map loaded
     * (code 28), no pending loads, full or incremental APK update, retry-limit check, original-APK
     * unzip (code 22), native patches, necessary resources (code 14), restart prompt, and finally
     * code 18.
     */
    public void CheckProcess() {
        this.checkProcessTimes++;
        Logger.debug("CheckProcess------------checkTimes:" + this.checkProcessTimes);
        Logger.debug("CheckProcess   AndroidInfo.versionLoaded:::" + UpdateConfig.versionLoaded + "------------checkTimes:" + this.checkProcessTimes);
        // Nothing proceeds until code 12 arrives, and onLoadingShown re-runs this method once it
        // has set the flag.
        if (!UpdateConfig.loadingShown) {
            return;
        }
        UpdateView.getInstance().startLoadingRotate();
        if (UpdateConfig.versionLoaded) {
            // Until the md5 map has loaded, the flow diverts to downloading it from the server's
            // md5Map address and stops here; a later code 28 sets md5MapLoaded and re-enters.
            if (!UpdateConfig.md5MapLoaded) {
                ConfigManager.getInstance().setMd5MapUrl(mContext, this.apkVersionManager.serverConfig.md5Map);
                ConfigManager.getInstance().startDownload();
                return;
            }
            // Nothing past here runs while LoadCounter.pendingHttpStatus is positive; a later pass, for
            // example one triggered by code 27, tries again.
            if (LoadCounter.pendingHttpStatus <= 0) {
                UpdateView.getInstance().hideLoadingRotate();

                Logger.debug("CheckProcess  isNeedUpdateAPK:::" + this.apkVersionManager.needsFullUpdate() + "------------checkTimes:" + this.checkProcessTimes);
                // A full update hands off to pushApkForceUpdate and ends the pass, and the
                // incremental branch below also never falls through to the resource steps.
                if (this.apkVersionManager.needsFullUpdate()) {
                    this.apkVersionManager.pushApkForceUpdate();
                    return;
                }

                Logger.debug("CheckProcess  isNeedUpdateHotApk:::" + this.apkVersionManager.needsIncrementalUpdate() + "------------checkTimes:" + this.checkProcessTimes);
                if (this.apkVersionManager.needsIncrementalUpdate()) {


                    // Runs the unzip check at most once. If more game resources need unzipping,
                    // gameResUnzipped is cleared, so the flow blocks at the next check until code 30
                    // sets the flag again and re-enters.
                    if (!this.checkResUnzip) {
                        this.checkResUnzip = true;
                        boolean needUnzip = ComponentLocator.get(GameResUnzipManager.class).hasMoreToUnzip();
                        Logger.debug("CheckProcess  检测到小包更新，检测是否需要解压资源" + needUnzip + "------------checkTimes:" + this.checkProcessTimes);
                        if (needUnzip) {
                            UpdateConfig.gameResUnzipped = false;
                            ComponentLocator.get(GameResUnzipManager.class).startUnzip(true);
                            return;
                        }
                    }
                    if (!UpdateConfig.gameResUnzipped) {

                        return;
                    }
                    Logger.debug("CheckProcess  小包更新前First 和 second 检查完毕------------checkTimes:" + this.checkProcessTimes);
                    Logger.debug("CheckProcess  小包更新前检查必要资源解压:::" + UpdateConfig.necessaryResLoaded + "------------checkTimes:" + this.checkProcessTimes);

                    // The first pass only starts the necessary-resource check. Later passes wait
                    // until code 14 sets necessaryResLoaded, then push the incremental APK update.
                    if (!this.checkSpecialRes) {
                        this.checkSpecialRes = true;
                        ComponentLocator.get(SpecialResUpdater.class).checkNecessaryRes(false);
                        return;
                    } else if (!UpdateConfig.necessaryResLoaded) {
                        return;
                    }
                    Logger.debug("CheckProcess  小包更新前必要资源 检查完毕------------checkTimes:" + this.checkProcessTimes);
                    this.apkVersionManager.pushIncrementalApkUpdate();
                    return;
                }
                // A positive updateSize is consumed (reset to 0) and turned into megabytes with a
                // floor of 0.01, so a figure of 0.004 becomes 0.01. If that figure
                // exceeds updateTipSizeMb, the DLL update tip is shown and the pass stops; otherwise
                // the flow continues.
                int updateSize = this.apkVersionManager.updateSize;
                if (updateSize > 0) {
                    float updateSizeMb = FileUtils.bytesToMB(updateSize);
                    this.apkVersionManager.updateSize = 0;
                    if (!(updateSizeMb > 0.01F)) {
                        updateSizeMb = 0.01F;
                    }
                    if (updateSizeMb > UpdateConfig.updateTipSizeMb) {
                        UpdateView.getInstance().showDllUpdateTip(updateSizeMb);
                        return;
                    }
                }
                Logger.debug("CheckProcess  checkRealSourceDirUnzip:::" + this.checkRealSourceDirUnzip + "------------checkTimes:" + this.checkProcessTimes);
                // Starts the original-APK unzip once, passing the server's needUpdate; the flow
                // then waits for code 22 to set sourceApkUnzipped.
                if (!this.checkRealSourceDirUnzip) {
                    this.checkRealSourceDirUnzip = true;
                    ComponentLocator.get(ResourceUpdater.class).unzipOriginalApk(this.apkVersionManager.serverConfig.needUpdate);
                }
                Logger.debug("CheckProcess  realSourceDirUnzip:::" + UpdateConfig.sourceApkUnzipped + "------------checkTimes:" + this.checkProcessTimes);
                if (!UpdateConfig.sourceApkUnzipped) {
                    return;
                }
                Logger.debug("CheckProcess  androidPatherCheck------------checkTimes:" + this.checkProcessTimes);
                // Every pass that reaches here reissues the unlocked native patch requests before
                // asking UpdateBootstrap whether to continue.
                androidPatcherCheck();
                if (!UpdateBootstrap.isPatchDone()) {
                    return;
                }

                Logger.debug("CheckProcess  检查必要资源解压:::" + UpdateConfig.necessaryResLoaded + "------------checkTimes:" + this.checkProcessTimes);
                // Unlike the incremental branch, this requests the necessary-resource check again
                // on every pass until code 14 sets necessaryResLoaded.
                if (!UpdateConfig.necessaryResLoaded) {
                    ComponentLocator.get(SpecialResUpdater.class).checkNecessaryRes(false);
                    return;
                }
                restartCheck();
                if (this.waitRestart) {
                    return;
                }
                // The launch goes through the handler as code 18, so it runs on the handler's
                // thread after the current pass returns.
                getInstance().SendMessage(18);
            }
        }
    }

    public void Init(Context context, Class<?> unityActivityClass, String versionUrl) {
        Init(context, unityActivityClass, versionUrl, false);
    }


    /**
     * The context must be an Activity, because it is cast to Activity here and in
     * repeatOpenActivity. AppUtils.getDecoded decodes versionUrl according to isEncrypted before the
     * version check starts.
     */
    public void Init(Context context, Class<?> unityActivityClass, String versionUrl, boolean isEncrypted) {
        if (repeatOpenActivity(context))//防止重复加载
            return;
        this.mContext = context;
        this.unityActivity = unityActivityClass;
        // Creates mHandler before UpdateView.init receives it; SendMessage drops any message sent
        // while the handler is still null.
        SetHandler();
        ConfigCodec.initCodec();
        AppUtils.setFullscreen(this.mContext);
        ((Activity) this.mContext).setContentView(Values.getResourceId(context, "loadingwnd", Values.ValueType.layout));
        UpdateView.getInstance().init(this.mContext, mHandler);
        UpdateView.getInstance().showLogoAnimation();
        startVersionCompare(versionUrl, isEncrypted);

    }

    /**
     * Both overloads do nothing if no handler has been set yet.
     */
    public void SendMessage(int what) {
        Handler handler = mHandler;
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

    public void SendMessage(Message message) {
        Handler handler = mHandler;
        if (handler != null) {
            handler.sendMessage(message);
        }
    }

    /**
     * Each callback records a state in UpdateConfig and, when its step unlocks a gate, re-enters
     * CheckProcess. Failure callbacks only record the state, leaving the flow stalled until
     * another message arrives.
     */
    public void SetHandler() {
        initHandler(new UpdateCallback() {
            @Override
            public void onDexLoadSuccess() {
                UpdateConfig.updateState = CSUpdateState.UpdateState.dex_Load_Success;
                UpdateConfig.dexLoaded = true;
                HotUpdateMgr.this.CheckProcess();
            }

            @Override
            public void onSoLoadSuccess() {
                UpdateConfig.soLoaded = true;
                UpdateConfig.updateState = CSUpdateState.UpdateState.so_Load_Success;
                HotUpdateMgr.this.CheckProcess();
            }

            @Override
            public void onAndroidAssetSuccess() {
                UpdateConfig.updateState = CSUpdateState.UpdateState.androidAssest_Success;
                UpdateConfig.assetsLoaded = true;
                HotUpdateMgr.this.CheckProcess();
            }

            @Override
            public void onAndroidAssetFailed() {
                UpdateConfig.updateState = CSUpdateState.UpdateState.androidAssest_failed;
            }

            @Override
            public void onVersionLoadSuccess() {
                UpdateConfig.updateState = CSUpdateState.UpdateState.Version_Load_Success;
                UpdateConfig.versionLoaded = true;
                // The unzip, installer and special-resource managers are initialized here, before
                // the first CheckProcess pass that can use them.
                ComponentLocator.get(GameResUnzipManager.class).init(HotUpdateMgr.this.mContext);
                ComponentLocator.get(ApkInstaller.class).init(HotUpdateMgr.this.mContext);
                ComponentLocator.get(SpecialResUpdater.class).init(HotUpdateMgr.this.mContext);
                HotUpdateMgr.this.CheckProcess();
            }

            @Override
            public void onNecessaryResLoadFailed() {
                UpdateConfig.updateState = CSUpdateState.UpdateState.NecessaryRes_Load_Failed;
            }

            @Override
            public void onNecessaryResLoadSuccess() {
                UpdateConfig.updateState = CSUpdateState.UpdateState.NecessaryRes_Load_Success;
                UpdateConfig.necessaryResLoaded = true;
                HotUpdateMgr.this.CheckProcess();
            }

            @Override
            public void onSourceApkUnzipSuccess() {
                UpdateConfig.updateState = CSUpdateState.UpdateState.sourceAPK_Unzip_Success;
                UpdateConfig.sourceApkUnzipped = true;
                HotUpdateMgr.this.CheckProcess();
            }

            @Override
            public void onGameResUnzipped() {
                UpdateConfig.gameResUnzipped = true;
                HotUpdateMgr.this.CheckProcess();
            }

            @Override
            public void onSourceApkUnzipFailed() {
                UpdateConfig.updateState = CSUpdateState.UpdateState.sourceAPK_Unzip_Failed;
            }

            @Override
            public void onMd5MapLoaded() {
                UpdateConfig.md5MapLoaded = true;
                HotUpdateMgr.this.CheckProcess();
            }

            @Override
            public void onVersionLoadFailed() {
            }


            @Override
            public void onLoadingShown() {
                UpdateConfig.loadingShown = true;
                UpdateView.getInstance().showMainWnd();
                HotUpdateMgr.this.CheckProcess();
                AppUtils.checkUpdateState();
            }

            @Override
            public void onError(Message message) {
                Logger.debug("捕获到异常，错误码：" + message.arg1);
                UpdateView.getInstance().showError(message.arg1, message.obj);
            }

            @Override
            public void onReserved() {
            }

            @Override
            public void onToast(Object text) {
                if (text != null) {
                    // Shown with the context stored by Init; a null object shows nothing.
                    Toast.makeText(HotUpdateMgr.this.mContext, text.toString(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onProgress(int id, int progress, Object desc) {
                // desc is cast to String, so a code 1 message must carry a String or null, or the
                // cast throws ClassCastException.
                UpdateView.getInstance().updateProgress(id, progress, (String) desc);
            }
        });
    }


    void initHandler(UpdateCallback updateCallback) {
        // The no-argument Handler constructor binds to the calling thread's Looper, so SetHandler
        // must run on a thread that has one. All callbacks and CheckProcess passes then run on
        // that thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                // Codes 3 and 25 reach empty callbacks, and any code not listed is ignored.
                switch (message.what) {
                    case 27:
                        HotUpdateMgr.this.CheckProcess();
                        return;
                    case 20:
                        updateCallback.onAndroidAssetSuccess();
                        return;
                    case 21:
                        updateCallback.onAndroidAssetFailed();
                        return;
                    case 22:
                        updateCallback.onSourceApkUnzipSuccess();
                        return;
                    case 24:
                        updateCallback.onSoLoadSuccess();
                        return;
                    case 25:
                        updateCallback.onReserved();
                        return;
                    case 26:
                        updateCallback.onDexLoadSuccess();
                        return;
                    case 28:
                        updateCallback.onMd5MapLoaded();
                        return;
                    case 30:
                        updateCallback.onGameResUnzipped();
                        return;
                    case 100:
                        updateCallback.onError(message);
                        return;
                    case 23:
                        updateCallback.onSourceApkUnzipFailed();
                        return;
                    case 29:
                        updateCallback.onToast(message.obj);
                        return;
                    case 2:
                        updateCallback.onVersionLoadSuccess();
                        return;
                    case 3:
                        updateCallback.onVersionLoadFailed();
                        return;
                    case 14:
                        updateCallback.onNecessaryResLoadSuccess();
                        return;
                    case 15:
                        updateCallback.onNecessaryResLoadFailed();
                        return;
                    case 18:
                        Logger.debug("启动Unity主线程");
                        // Uses the mContext and unityActivity stored by Init.
                        UnityCallback.startActivity(HotUpdateMgr.this.mContext, HotUpdateMgr.this.unityActivity);
                        return;
                    case 12:
                        updateCallback.onLoadingShown();
                        return;
                    case 1:
                        updateCallback.onProgress(message.arg1, message.arg2, message.obj);
                        return;
                    default:
                        return;
                }
            }
        };
    }


    /**
     * Releases the installer only if the locator returns one.
     */
    public void onDestroy() {
        if (ComponentLocator.get(ApkInstaller.class) != null) {
            ComponentLocator.get(ApkInstaller.class).release();//退出更新管理
        }
    }

    /**
     * The first call stores the context as mActivity and returns false, and calling again with
     * that same Activity also returns false. A call with a different Activity starts the Unity
     * activity, using the context and class stored by the earlier Init, and returns true so that
     * Init skips all setup.
     */
    boolean repeatOpenActivity(Context context) {
        Logger.error("repeatOpenActivity");
        Activity activity = mActivity;
        if (activity != null && !activity.equals(context)) {
            Logger.error("repeatOpenActivity 重复");
            UnityCallback.startActivityAndFinish(this.mContext, this.unityActivity, false);
            return true;
        }
        mActivity = (Activity) context;
        return false;
    }

    void startVersionCompare(String versionUrl, boolean isEncrypted) {
        // Each Init replaces any previous ApkVersionManager with a new one.
        this.apkVersionManager = new ApkVersionManager(this.mContext);
        this.apkVersionManager.checkServerVersion(AppUtils.getDecoded(versionUrl, isEncrypted));
    }
}
