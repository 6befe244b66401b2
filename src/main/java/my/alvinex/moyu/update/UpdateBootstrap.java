/*
 * Starts the app's split hot update: init stores the host Application, picks a CPU ABI from
 * per-ABI flags in an asset, loads stored versions and any cached dex, reinitialises an engine
 * helper, creates the real Application by class name and attaches the host to it as its base
 * context. The check methods compare each stored current version with a server VersionInfo. When
 * the stored one is older, they record the new version, clear the matching loaded flag in
 * UpdateConfig and pass the URL to the matching updater from ComponentLocator. All state is
 * static, and versionManager is only set inside init, so init must run before any other method
 * here.
 */
package my.alvinex.moyu.update;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;

import my.alvinex.moyu.data.version.VBVersionManager;
import my.alvinex.moyu.data.version.file.VersionInfo;
import my.alvinex.moyu.update.manager.DexUpdater;
import my.alvinex.moyu.update.manager.SoLibUpdater;
import my.alvinex.moyu.update.manager.ResourceUpdater;
import my.alvinex.moyu.update.manager.locator.ComponentLocator;
import my.alvinex.moyu.utility.AppUtils;
import my.alvinex.moyu.utility.FileUtils;
import my.alvinex.moyu.utility.Logger;
import my.alvinex.moyu.def.UpdateConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
* @Describe(描述)：管理各种项目资源的分系列式更新
*/
public class UpdateBootstrap {
    static Context appContext;
    static Application application;
    /**
     * The real Application seen as a ContextWrapper, so attachBaseContext can be invoked on it; it
     * is the same object as application.
     */
    static ContextWrapper baseContext;
    static String realApplicationName;
    public static VBVersionManager versionManager;
    public static String sourceDir;
    /**
     * Loaded by name with Class.forName in reinitEngine.
     */
    static String engineHelperName="my.alvinex.moyu.update.WZEngineHelper";
    /**
     * loadAbiConfig runs before selectCpuAbi, which reads the flags it sets. createRealApplication
     * runs before attachBaseContext, which invokes on the baseContext it assigns.
     */
    public static void init(Application app, String realApplicationName) {
        appContext = app;
        UpdateBootstrap.realApplicationName = realApplicationName;
        sourceDir=app.getApplicationInfo().sourceDir;
        loadAbiConfig();
        selectCpuAbi();
        versionManager = new VBVersionManager(app);
        versionManager.loadVersion();
        ComponentLocator.get(DexUpdater.class).init(appContext);
        ComponentLocator.get(DexUpdater.class).loadCachedDex();
        reinitEngine();
        createRealApplication();
        attachBaseContext();
    }

    /**
     * Each part is counted only when compareVersions returns -1 (stored version older). A failed
     * connection logs the error and adds nothing for that part. Example: dex behind with a length
     * of 2000 bytes and everything else current gives 2000.
     */
    public static int getUpdateSize(VersionInfo info){
        int size=0;
        if(info==null) return 0;
        if(AppUtils.compareVersions(versionManager.dexInfo.currentVersion, info.dexVersion)==-1)
            try {
                size += (new URL(info.hotDexUrl)).openConnection().getContentLength();
            } catch (IOException e) {
                Logger.exception("dexSize获取异常",e);
            }

        if(AppUtils.compareVersions(versionManager.soInfo.currentVersion, info.libVersion)==-1)
            try {
                size += (new URL(info.libUrl)).openConnection().getContentLength();
            } catch (IOException e) {
                Logger.exception("SoSize获取异常",e);
            }

        if(AppUtils.compareVersions(versionManager.assetsInfo.currentVersion, info.androidAssetVersion)==-1)
            try {
            size+=(new URL(info.hotResUrl)).openConnection().getContentLength();
            } catch (IOException e) {
                Logger.exception("hotres Size获取异常",e);
            }
        // The special resource version comes from HotUpdateMgr's apk version manager, not from
        // info.
        if(HotUpdateMgr.getInstance().apkVersionManager.compareSpecialResVersion()==-1)
            try {
                size+=(new URL(HotUpdateMgr.getInstance().apkVersionManager.serverConfig.specialResUrl)).openConnection().getContentLength();
            } catch (IOException e) {
                Logger.exception("specialres Size获取异常",e);
            }
        return size;
    }

    public static Application getApplication() {
        return application;
    }


    /**
     * The new version is written to assetsInfo before the download starts; when nothing is newer,
     * assets are marked loaded at once.
     */
    public static void checkAssetsUpdate(VersionInfo info) {
        Logger.debug("检查Assest更新 当前为" + versionManager.assetsInfo.currentVersion + " ->>> " + info.androidAssetVersion);
        if (AppUtils.compareVersions(versionManager.assetsInfo.currentVersion, info.androidAssetVersion)==-1) {
            versionManager.assetsInfo.currentVersion = info.androidAssetVersion;
            UpdateConfig.assetsLoaded = false;
            ComponentLocator.get(ResourceUpdater.class).beginUpdate(info.hotResUrl, info.androidAssetVersion,info.needUpdate);
        }else
            UpdateConfig.assetsLoaded=true;
    }


    /**
    * @Describe(描述)：读取assets中abi.json里各abi的启用标志，缺省为启用
    */
    private static void loadAbiConfig() {
        // A missing or empty asset, or text that does not parse as JSON, leaves the UpdateConfig
        // flags as they already are.
        String abiStr= FileUtils.readAsset("abi.json",appContext);
        if(abiStr==null||abiStr.equals(""))
            return;
        JSONObject jsonObject;
        try {
            jsonObject=new JSONObject(abiStr);
        }catch (JSONException e){
            jsonObject=null;
        }
        if(jsonObject!=null){
            // Each key that is absent or not a boolean falls back to enabled.
            try {
                UpdateConfig.x86Enabled= jsonObject.getBoolean("x86");
            }catch (JSONException e){
                UpdateConfig.x86Enabled=true;
            }
            try {
                UpdateConfig.armeabiV7aEnabled= jsonObject.getBoolean("armeabi-v7a");
            }catch (JSONException e){
                UpdateConfig.armeabiV7aEnabled=true;
            }
            try {
                UpdateConfig.arm64V8aEnabled= jsonObject.getBoolean("arm64-v8a");
            }catch (JSONException e){
                UpdateConfig.arm64V8aEnabled=true;
            }
        }
    }


    /**
    * @Describe(描述)：选取最适合当前手机的abi方案，得出当前手机的abi方案
    */
    private static void selectCpuAbi() {
        // From API 21, the first SUPPORTED_ABIS entry is the device's preferred ABI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            UpdateConfig.cpuAbi =Build.SUPPORTED_ABIS[0];
        else
            UpdateConfig.cpuAbi = Build.CPU_ABI;
        Logger.error("appCpuStart:"+UpdateConfig.cpuAbi);
        // Each branch falls back to another ABI only when its own flag is off. Example: an
        // arm64-v8a device with arm64V8aEnabled false and armeabiV7aEnabled true ends on
        // armeabi-v7a; with both false it ends on x86 without checking x86Enabled. An ABI not
        // listed here is kept unchanged.
        if(UpdateConfig.cpuAbi.equals("x86_64")){
            //64位x86转32位x86
            UpdateConfig.cpuAbi="x86";
            if(!UpdateConfig.x86Enabled){
                if(UpdateConfig.armeabiV7aEnabled)
                    UpdateConfig.cpuAbi="armeabi-v7a";
                else
                    UpdateConfig.cpuAbi="arm64-v8a";
            }

        }else if(UpdateConfig.cpuAbi.equals("x86")){
            if(!UpdateConfig.x86Enabled){
                if(UpdateConfig.armeabiV7aEnabled)
                    UpdateConfig.cpuAbi="armeabi-v7a";
                else
                    UpdateConfig.cpuAbi="arm64-v8a";
            }

        }else if(UpdateConfig.cpuAbi.equals("armeabi-v7a")){
            if(!UpdateConfig.armeabiV7aEnabled){
                if(UpdateConfig.arm64V8aEnabled)
                    UpdateConfig.cpuAbi="arm64-v8a";
                else
                    UpdateConfig.cpuAbi="x86";
            }

        }else if(UpdateConfig.cpuAbi.equals("arm64-v8a")){
            if(!UpdateConfig.arm64V8aEnabled){
                if(UpdateConfig.armeabiV7aEnabled)
                    UpdateConfig.cpuAbi="armeabi-v7a";
                else
                    UpdateConfig.cpuAbi="x86";

            }
        }
        Logger.error("appCpuFinal:"+UpdateConfig.cpuAbi);
    }

    /**
     * Of the three checks, only the dex check sets needRestart.
     */
    public static void checkDexUpdate(VersionInfo info) {
        Logger.debug("检查Dex更新 当前为" + versionManager.dexInfo.currentVersion + "   ->>>   " + info.dexVersion);

        if (AppUtils.compareVersions(versionManager.dexInfo.currentVersion, info.dexVersion)==-1) {
            UpdateConfig.needRestart = true;
            UpdateConfig.dexLoaded = false;
            versionManager.dexInfo.currentVersion = info.dexVersion;
            ComponentLocator.get(DexUpdater.class).beginUpdate(info.hotDexUrl, info.dexVersion,info.needUpdate);
        }else
            UpdateConfig.dexLoaded=true;
    }

    /**
     * Unlike the other checks, the so updater is started with start rather than beginUpdate.
     */
    public static void checkSoUpdate(VersionInfo info) {
        Logger.debug("检查So更新 当前为" + versionManager.soInfo.currentVersion + "   ->>>   " + info.libVersion);
        if (AppUtils.compareVersions(versionManager.soInfo.currentVersion, info.libVersion)==-1) {
            UpdateConfig.soLoaded = false;
            versionManager.soInfo.currentVersion = info.libVersion;
            ComponentLocator.get(SoLibUpdater.class).start(info.libUrl, info.libVersion,info.needUpdate);
        }else
            UpdateConfig.soLoaded=true;

    }



    /**
     * Reflection reaches the protected ContextWrapper.attachBaseContext to make appContext the
     * real Application's base. If createRealApplication failed, baseContext is null, and the
     * failure is rethrown as IllegalStateException rather than logged.
     */
    private static void attachBaseContext() {
        try {
            Method attachBaseContext = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
            attachBaseContext.setAccessible(true);
            attachBaseContext.invoke(baseContext, appContext);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
    /**
     * True only when the assets, so and dex version records all report isUnchanged.
     */
    public static boolean isPatchDone() {
        Logger.debug("是否正在安卓层更新    AssetsVersion::" + versionManager.assetsInfo.isUnchanged()+"\nLibSoVersion :"+versionManager.soInfo.isUnchanged()+"\nDexVersion : "+versionManager.dexInfo.isUnchanged());
        return versionManager.assetsInfo.isUnchanged() && versionManager.soInfo.isUnchanged() && versionManager.dexInfo.isUnchanged();
    }
    public static void onReady() {

    }
    /**
     * Creates the helper through its no-arg constructor and calls its declared reinit(Context)
     * with setAccessible, so reinit need not be public. Any failure is only logged.
     */
    private static void reinitEngine(){
        try {
            WZEngineHelper wzEngineHelper=(WZEngineHelper)Class.forName(engineHelperName).newInstance();
            Method reinitMethod=WZEngineHelper.class.getDeclaredMethod("reinit",Context.class);
            reinitMethod.setAccessible(true);
            reinitMethod.invoke(wzEngineHelper,appContext);
        } catch (Exception e) {
            Logger.exception("真实application重新初始化异常",e);
        }
    }
    /**
     * Class.newInstance needs an accessible no-arg constructor. On failure both fields keep their
     * previous values (null on the first call) and the error is logged.
     */
    private static Application createRealApplication() {
        try {
            Class<?> clazz = Class.forName(realApplicationName);
            baseContext =(ContextWrapper) clazz.newInstance();
            application = (Application) baseContext;
        } catch (Exception ex) {
            Logger.exception("反射真实application异常",ex);
        }
        return application;
    }
}
