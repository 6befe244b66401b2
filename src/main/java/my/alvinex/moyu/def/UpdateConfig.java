/*
 * Holds mutable static settings and progress flags shared by the update flow. Nothing synchronizes
 * access, and any class can overwrite them.
 */
package my.alvinex.moyu.def;

import my.alvinex.moyu.define.CSUpdateState;

public class UpdateConfig {
    public static int targetSdk = 28;
    // 更新状态
    public static CSUpdateState.UpdateState updateState;
    public static boolean isUpdating = false;
    /**
     * Embedded in the hotLib and hotApk file names that VersionInfo builds.
     */
    public static String apkPath;


    public static String currentVersion = "";
    public static int downloadThreads = 2;
    public static boolean checkEnabled = true;
    /**
     * Overwritten from the version JSON's isOpenPush key.
     */
    public static boolean patchMode = true;

    public static int logLevel = 1;


    public static boolean dexEnabled = true;
    public static boolean soEnabled = true;
    public static boolean resEnabled = true;
    public static int retryLimit = 10;
    public static int failCount;
    public static boolean hasNewApk = false;
    public static boolean resReady = false;
    public static boolean apkPrepared = false;
    public static boolean needRestart = false;
    public static String dexVersionCode = "";
    public static String libVersionCode = "";

    public static String[] assetZipFiles = new String[]{
            "/assets/First.zip",
            "/assets/Second.zip"};

    /**
     * Overwritten from the version JSON's restartAfterUpdate key.
     */
    public static int restartDelay = 0;

    public static boolean cancelled = false;

    public static String specialResAsset = "/assets/SpecialRes.zip";

    /**
     * When false, UpdateView.startLoadingRotate returns without showing the spinner.
     */
    public static boolean loadingShown = false;
    public static boolean errorShown = false;

    public static boolean dexLoaded = false;
    public static boolean soLoaded = false;
    public static boolean resLoaded = false;
    public static int unzipDone = 0;
    public static boolean restartPending = false;
    public static boolean skipResUnzip = false;
    public static int voiceVersion = 0;
}
