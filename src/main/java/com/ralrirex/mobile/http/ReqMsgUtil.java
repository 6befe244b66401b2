package com.ralrirex.mobile.http;

import com.ralrirex.game.sdk.TfzSDK;
import com.ralrirex.mobile.channel.ChannelInfo;
import com.ralrirex.mobile.utils.sp.SpHelperUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 各接口的请求数据(json)，uri字段为接口名
 */
public class ReqMsgUtil {

    private static ReqMsgUtil instance;

    public static synchronized ReqMsgUtil getInstance() {
        if (instance == null) {
            instance = new ReqMsgUtil();
        }
        return instance;
    }

    /**
     * 支付结果查询，查询本地保存的订单号
     */
    public String payResultQuery() {
        String orderId = SpHelperUtil.getInstance(TfzSDK.getInstance().getApplication()).get("order_id", "");
        return build("pay/order/query", "order_id", orderId);
    }

    public String register(String channelUserName, String channelToken, String userName, String password, String phone, String code) {
        return build("user/register", "channel_user_name", channelUserName, "channel_token", channelToken,
                "username", userName, "password", password, "phone", phone, "code", code);
    }

    public String login(String channelUserName, String channelToken) {
        return build("user/login", "channel_user_name", channelUserName, "channel_token", channelToken);
    }

    public String putSDKError(String error, String msg) {
        return build("sdk/error", "error", error, "msg", msg);
    }

    /**
     * @param uri       接口名
     * @param keyValues 依次为字段名、字段值
     */
    private String build(String uri, String... keyValues) {
        JSONObject json = new JSONObject();
        try {
            json.put("uri", uri);
            json.put("app_id", TfzSDK.getInstance().getAppID());
            json.put("channel_id", ChannelInfo.getInstance().getChannelId());
            json.put("time", System.currentTimeMillis() / 1000);
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                json.put(keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
