/*
 * Keeps three version records, for assets, dex and native libraries, in WBVersion.txt. loadVersion
 * creates the file with defaults if it is missing, reads whichever keys are present, and resets
 * all three to the installed app version if the app is newer than any of them. The reset is held
 * in memory until saveLocalConfig or saveIfAllUnchanged writes it.
 */
package my.alvinex.moyu.data.version;

import android.content.Context;

import my.alvinex.moyu.data.version.file.VersionFileBase;
import my.alvinex.moyu.utility.AppUtils;
import my.alvinex.moyu.utility.FileUtils;
import my.alvinex.moyu.utility.Logger;
import my.alvinex.moyu.version.VersionInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class VBVersionManager extends VersionFileBase {
    /**
     * Set by loadVersion, which the base constructor runs; no initializer here, since one would run
     * after it and replace the loaded records.
     */
    public VersionInfo assetsInfo;
    public VersionInfo dexInfo;
    public VersionInfo soInfo;

	public VBVersionManager(Context c) {
		super(c, "WBVersion.txt");
	}

    @Override
    public void loadVersion() {
        // On first run, defaults are written before reading, so the read below always finds a
        // file.
        if (!versionFile.exists()) {
            resetVersionInfo();
            saveLocalConfig();
        }
        JSONObject json = FileUtils.readJsonFile(versionFile);
        try {
            // A missing key leaves the current record in place.
            if (json.has("AssetsVersionInfo"))
                assetsInfo = new VersionInfo(json.getString("AssetsVersionInfo"));
            if (json.has("DexVersionInfo"))
                dexInfo = new VersionInfo(json.getString("DexVersionInfo"));
            if (json.has("LibSoVersionInfo"))
                soInfo = new VersionInfo(json.getString("LibSoVersionInfo"));
        } catch (JSONException e) {
            Logger.exception("本地配置解析失败", e);
        }

        String appVersionName = getAppVersionName();
        // One stale record resets all three. For example, app 2.1.0 with dex at 2.0.0 stamps
        // assets, dex and so with 2.1.0.
        if (AppUtils.compareVersions(appVersionName, assetsInfo.version) > 0
                || AppUtils.compareVersions(appVersionName, dexInfo.version) > 0
                || AppUtils.compareVersions(appVersionName, soInfo.version) > 0) {
            resetVersionInfo();
        }
    }

    public void saveLocalConfig() {
        JSONObject targetJson = new JSONObject();
        try {
            targetJson.put("AssetsVersionInfo", assetsInfo.toJson());
            targetJson.put("DexVersionInfo", dexInfo.toJson());
            targetJson.put("LibSoVersionInfo", soInfo.toJson());
        } catch (JSONException e) {
            Logger.exception("本地配置存储失败", e);
        }
        FileUtils.writeText(targetJson.toString(), versionFile);
    }

    /**
     * The file is written only when all three records report isUnchanged.
     */
    public void saveIfAllUnchanged() {
        if (assetsInfo.isUnchanged() &&
                dexInfo.isUnchanged() && soInfo.isUnchanged())
            saveLocalConfig();
    }

    public void resetVersionInfo() {
        assetsInfo = new VersionInfo();
        assetsInfo.setVersion(getAppVersionName());
        dexInfo = new VersionInfo();
        dexInfo.setVersion(getAppVersionName());
        soInfo = new VersionInfo();
        soInfo.setVersion(getAppVersionName());
    }
}
