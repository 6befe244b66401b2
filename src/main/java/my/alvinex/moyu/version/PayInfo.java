/*
 * Holds a recharge request as strings that Gson fills from JSON.
 */
package my.alvinex.moyu.version;

import com.google.gson.Gson;

/**
 * 游戏传来的充值参数，JSON 键即字段名
 */
public class PayInfo {
    public String extension;
    public String price;
    public String productId;
    public String productName;
    public String productDesc;
    public String roleId;
    public String roleLevel;
    public String roleName;
    public String serverId;
    public String serverName;
    public String vip;

    /**
     * Builds a new Gson on each call. Keys missing from the JSON leave their fields null, and a
     * null or empty string gives null.
     */
    public static PayInfo parse(String json) {
        return new Gson().fromJson(json, PayInfo.class);
    }
}
