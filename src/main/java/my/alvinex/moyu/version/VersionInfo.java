/*
 * Holds two version strings for one kind of patch and round-trips them through JSON.
 */
package my.alvinex.moyu.version;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一类补丁（assets、dex、so）的本地版本记录：version 为已记录的版本，currentVersion 为正在应用的版本
 */
public class VersionInfo {
    public String version = "";
    public String currentVersion = "";

    public VersionInfo() {
    }

    public VersionInfo(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        version = object.optString("version");
        // A missing currentVersion falls back to version, so {"version":"3"} loads as unchanged. A
        // missing version gives an empty string.
        currentVersion = object.optString("currentVersion", version);
    }

    public String toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("version", version);
        object.put("currentVersion", currentVersion);
        return object.toString();
    }

    /**
     * Sets both strings together, which makes isUnchanged true afterwards.
     */
    public void setVersion(String version) {
        this.version = version;
        this.currentVersion = version;
    }

    /**
     * 没有正在应用的版本时为 true
     */
    public boolean isUnchanged() {
        return version.equals(currentVersion);
    }
}
