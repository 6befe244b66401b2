/*
 * Holds mutable static settings and progress flags shared by the update flow. Nothing synchronizes
 * access, and any class can overwrite them.
 */
package my.alvinex.moyu.def;

import android.os.Build;

import my.alvinex.moyu.define.CSUpdateState;

public class UpdateConfig {
    public static int targetSdk = Build.VERSION_CODES.P;
    // 更新状态
    public static CSUpdateState.UpdateState updateState;
    public static boolean isUpdating = false;
    /**
     * Embedded in the hotLib and hotApk file names that VersionInfo builds.
     */
    public static String cpuAbi;


    public static String currentVersion = "";
    public static int downloadThreads = 2;
    public static boolean gameResUnzipped = true;
    /**
     * Overwritten from the version JSON's isOpenPush key.
     */
    public static boolean openPush = true;

    public static int commonLibVersion = 1;


    public static boolean x86Enabled = true;
    public static boolean armeabiV7aEnabled = true;
    public static boolean arm64V8aEnabled = true;
    public static int updateTipSizeMb = 10;
    public static int failCount;
    public static boolean md5MapLoaded = false;
    public static boolean overwriteInstall = false;
    public static boolean firstLaunch = false;
    public static boolean sourceApkUnzipped = false;
    public static String apkVersionName = "";
    public static String serverConfigData = "";

    public static String[] assetZipFiles = new String[]{
            "/assets/First.zip",
            "/assets/Second.zip"};

    /**
     * Overwritten from the version JSON's restartAfterUpdate key.
     */
    public static int restartAfterUpdate = 0;

    public static boolean needRestart = false;

    public static String specialResAsset = "/assets/SpecialRes.zip";

    /**
     * When false, UpdateView.startLoadingRotate returns without showing the spinner.
     */
    public static boolean loadingShown = false;
    public static boolean necessaryResLoaded = false;

    public static boolean soLoaded = false;
    public static boolean assetsLoaded = false;
    public static boolean dexLoaded = false;
    public static int specialLoad = 0;
    public static boolean versionLoaded = false;
    public static boolean skipResUnzip = false;
    public static int voiceVersion = 0;
}
