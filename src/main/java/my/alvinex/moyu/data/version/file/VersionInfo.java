/*
 * Parses a version JSON object into public fields that describe the remote and local update state.
 * Each key is copied only when present, and most only when non-empty, so absent keys keep the
 * field defaults below. Download URLs are built from resUrl, a fixed file name and cdnVersion. Two
 * keys write global UpdateConfig settings instead of fields. Parsing errors escape unchanged
 * through sneakyThrow.
 */
package my.alvinex.moyu.data.version.file;

import my.alvinex.moyu.def.UpdateConfig;
import my.alvinex.moyu.utility.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionInfo {

    public VersionInfo() {

    }

    /**
     * A null argument is logged and leaves every default in place. A value of the wrong type makes
     * getInt or getBoolean throw, and that exception leaves the constructor as it is.
     */
    public VersionInfo(JSONObject versionInfo) throws JSONException {

        try {
            if (versionInfo == null) {
                Logger.error("版本信息传入为空");
                return;
            }

            // cdnVersion is read before resUrl, so the derived URLs below already carry it; if it
            // is missing they end with an empty suffix.
            if (versionInfo.has("cdnVersion")) {
                if (!versionInfo.getString("cdnVersion").isEmpty()) {
                    this.cdnVersion = versionInfo.getString("cdnVersion");
                }
            }
            if (versionInfo.has("libVersion")) {
                if (!versionInfo.getString("libVersion").isEmpty()) {
                    this.libVersion = versionInfo.getString("libVersion");
                    // libVersion doubles as the asset version, but a non-empty
                    // androidAssestVersion key, read later, overrides it.
                    this.androidAssetVersion = versionInfo.getString("libVersion");
                }
            }
            if (versionInfo.has("specialResVersion")) {
                if (!versionInfo.getString("specialResVersion").isEmpty()) {
                    this.specialResVersion = versionInfo.getString("specialResVersion");
                }
            }
            if (versionInfo.has("resUrl")) {
                if (!versionInfo.getString("resUrl").isEmpty()) {
                    this.resUrl = versionInfo.getString("resUrl");
                    // Field initializers run before this constructor body, so specialResFileName
                    // is already set here. Example: resUrl "R/" and cdnVersion "7" give
                    // "R/SpecialRes.zip7".
                    this.specialResUrl = versionInfo.getString("resUrl") + specialResFileName + this.cdnVersion;
                    this.hotResUrl = versionInfo.getString("resUrl") + hotResFileName + this.cdnVersion;
                    this.hotDexUrl = versionInfo.getString("resUrl") + hotDexFileName + this.cdnVersion;
                    // These two names embed UpdateConfig.cpuAbi as it stands when parsing runs.
                    this.libUrl = versionInfo.getString("resUrl") + hotLibFileName() + this.cdnVersion;
                    this.hotApkUrl = versionInfo.getString("resUrl") + hotApkFileName() + this.cdnVersion;
                }
            }
            if (versionInfo.has("newVersion")) {
                if (!versionInfo.getString("newVersion").isEmpty()) {
                    this.newVersion = versionInfo.getString("newVersion");
                }
            }

            if (versionInfo.has("newApk")) {
                if (!versionInfo.getString("newApk").isEmpty()) {
                    this.newApk = versionInfo.getString("newApk");
                }
            }

            if (versionInfo.has("androidAssestVersion")) {
                if (!versionInfo.getString("androidAssestVersion").isEmpty()) {
                    this.androidAssetVersion = versionInfo.getString("androidAssestVersion");
                }
            }

            if (versionInfo.has("apkVersion")) {
                if (!versionInfo.getString("apkVersion").isEmpty()) {
                    this.apkVersion = versionInfo.getString("apkVersion");
                }
            }

            if (versionInfo.has("unzipcount")) {
                if (!versionInfo.getString("unzipcount").isEmpty()) {
                    this.unzipCount = versionInfo.getInt("unzipcount");
                }
            }

            if (versionInfo.has("isOpenAndroidUpdate")) {
                if (!versionInfo.getString("isOpenAndroidUpdate").isEmpty()) {
                    // Any non-empty value other than "0" enables it, so "1" and "false" both give
                    // true.
                    this.openAndroidUpdate = !versionInfo.getString("isOpenAndroidUpdate").equals("0");
                }
            }
            if (versionInfo.has("isOpenPush")) {
                if (!versionInfo.getString("isOpenPush").isEmpty()) {
                    // Writes the shared UpdateConfig.openPush rather than a field of this object,
                    // using the same "0" rule.
                    UpdateConfig.openPush = !versionInfo.getString("isOpenPush").equals("0");
                }
            }
            if (versionInfo.has("restartAfterUpdate")) {
                if (!versionInfo.getString("restartAfterUpdate").isEmpty()) {
                    // Also global: the value replaces UpdateConfig.restartAfterUpdate for every reader.
                    UpdateConfig.restartAfterUpdate = versionInfo.getInt("restartAfterUpdate");
                }
            }

            // From here on, keys are taken even when their value is empty.
            if (versionInfo.has("dex_version")) {
                dexVersion = versionInfo.getString("dex_version");
            }

            if (versionInfo.has("hotapk_version")) {
                hotApkVersion = versionInfo.getString("hotapk_version");
            }

            if (versionInfo.has("md5map")) {
                md5Map = versionInfo.getString("md5map");
            }
            if (versionInfo.has("isOriginalAPKUnziped")) {
                originalApkUnziped = versionInfo.getBoolean("isOriginalAPKUnziped");
            }
        } catch (Throwable e) {
            // Declaring the result as RuntimeException lets the constructor write throw here,
            // although sneakyThrow never returns.
            throw sneakyThrow(e);
        }
    }

    public String newVersion = "";
    public String resUrl = "";
    public String newApk = "";
    public String apkVersion = "";
    public String specialResVersion = "";
    public String specialResUrl = "";
    public String hotApkVersion = "";
    public String hotApkUrl = "";
    public String md5Map = "";
    private String specialResFileName = "SpecialRes.zip";
    private String hotResFileName = "hotRes.zip";
    private String hotDexFileName = "hotdex.zip";
    public String libVersion = "";
    public String libUrl = "";
    public String androidAssetVersion = "";
    public String hotResUrl = "";
    public int unzipCount = 0;
    /**
     * Not set by the JSON constructor; it stays true unless other code changes it.
     */
    public boolean needUpdate = true;
    public String dexVersion = "";
    public String cdnVersion = "";
    public String hotDexUrl = "";
    public boolean openAndroidUpdate = false;
    public boolean originalApkUnziped = false;

    /**
     * Example: cpuAbi "a" gives "hotApk_a.apk".
     */
    private String hotApkFileName() {
        return "hotApk_" + UpdateConfig.cpuAbi + ".apk";
    }

    private String hotLibFileName() {
        return "hotLib_" + UpdateConfig.cpuAbi + ".zip";
    }

    // 原样抛出解析时的受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so it never fails at run time. T is inferred as an unchecked
        // type at the call site, which lets a checked JSONException pass through undeclared.
        throw (T) thrown;
    }
}
