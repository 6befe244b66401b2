/*
 * Serves as the JavaScript interface object for a WebView page. Methods marked
 * @JavascriptInterface report real-name and phone-binding results, hand device/app parameters and
 * user data to the page as JSON strings, and trigger logout, a WeChat request, a coupon event or
 * closing. The authenticated flag is written by the two result callbacks and read by closeWebView.
 * logoutOnReject decides whether a failed result logs the user out and whether closing is refused.
 * Android calls these methods on a WebView background thread, not the UI thread.
 */
package game.sdk.ui.login.bridge;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.xinxin.game.sdk.XXSDK;
import com.xinxin.game.sdk.XXSDKContext;
import com.xinxin.game.sdk.notify.ResultNotifier;
import com.xinxin.game.sdk.utils.XXHttpUtils;
import com.xinxin.gamesdk.base.CommonFunctionUtils;
import com.xinxin.gamesdk.callback.UnLoginServiceCallback;
import com.xinxin.gamesdk.net.model.LoginReturn;
import com.xinxin.gamesdk.net.service.BaseService;
import com.xinxin.gamesdk.net.status.XxBaseInfo;
import com.xinxin.gamesdk.statistics.util.ToastUtils;
import com.xinxin.gamesdk.statistics.util.Util;
import com.xinxin.gamesdk.utils.DeviceInfoUtils;
import com.xinxin.gamesdk.utils.GetSingInfoUtils;
import com.xinxin.gamesdk.utils.JsonUtils;
import com.xinxin.gamesdk.utils.LogoutHelper;
import com.xinxin.gamesdk.utils.SPUtils;
import com.xinxin.mobile.eventbus.PayCouponEvent;
import com.xinxin.mobile.eventbus.event.EventBus;
import com.xinxin.skin.redpacket.bean.UserData;
import com.xinxin.thirdlogin.OauthAPICallback;
import com.xinxin.thirdlogin.OauthApi;

import java.util.IdentityHashMap;
import java.util.Map;

import org.json.JSONObject;

public class JsBridge {
    /**
     * Serves as the context for the SDK helpers and as the activity that logout, closing and the
     * coupon call finish.
     */
    Activity activity;
    /**
     * 实名认证状态
     */
    private boolean authenticated = true;

    /**
     * When true, a failed result triggers logout and an unauthenticated page cannot be closed.
     */
    private boolean logoutOnReject;

    public JsBridge(Activity activity, WebView webView, boolean logoutOnReject) {
        this.activity = activity;
        this.logoutOnReject = logoutOnReject;
    }

    /**
     * adult 是否成人 1 表示成人  0 表示未成年
     * true_name 真实姓名
     * id_card 身份证卡号
     */
    @JavascriptInterface
    public void getAuthentication(boolean isSuccess, int adult, String true_name, String id_card) {
        // Stored before anything else so a later closeWebView sees this result.
        this.authenticated = isSuccess;
        Log.i("GameSdk", "getAuthentication: " + isSuccess + " adult：" + adult);

        LoginReturn session = XxBaseInfo.gSessionObj;
        // The session is updated only on success with a non-null session. A failure with
        // logoutOnReject false changes nothing but the flag.
        if (isSuccess && session != null) {
            session.setAdult(adult);
            session.setTrue_name(true_name);
            session.setId_card(id_card);
        } else if (!isSuccess && logoutOnReject) {
            logout();
        }

    }

    /**
     * mobile_phone：用户手机
     */
    @JavascriptInterface
    public void getBindPhone(boolean isSuccess, String mobile_phone) {
        this.authenticated = isSuccess;
        Log.i("GameSdk", "getBindPhone: " + isSuccess + " mobile_phone：" + mobile_phone);

        if (isSuccess) {
            LoginReturn session = XxBaseInfo.gSessionObj;
            if (session != null) {
                // The bound state is stored as the string "1" on the session but as the int 1 on
                // the SDK user object.
                session.setBindPhone("1");
                session.setPhone(mobile_phone);
            }
            if (XXSDK.getInstance().getUser() != null) {
                XXSDK.getInstance().getUser().setBindPhone(1);
            }
            ResultNotifier.getInstance().notifyResult(1, "绑定成功");
        } else if (!isSuccess && logoutOnReject) {
            logout();
        }
    }


    @JavascriptInterface
    public String getAllParam() {
        return buildInitParams();
    }

    @JavascriptInterface
    public void bindWeChat(String data) {
        Log.i("GameSdk", "bindWeChat: " + data);
        OauthApi.getInstance().sendReqToWx(activity, new OauthAPICallback() {
        });
    }

    @JavascriptInterface
    public void closeWebView() {
        Log.i("GameSdk", "closeWebView");
        //强制实名认证后 未认证且
        if (!authenticated && logoutOnReject) {
            return;
        } else {
            activity.finish();
        }

    }

    @JavascriptInterface
    public void switchUser() {
        Log.i("GameSdk", "game logout");
        logout();
    }

    private void logout() {
        // On success the result is reported through XXSDK.onResult and the activity is finished.
        // On error only a toast is shown and the activity stays open.
        LogoutHelper.logout(activity, new UnLoginServiceCallback() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                ToastUtils.toastShow(activity, errorMsg);
            }

            @Override
            public void onNext() {
                XXSDK.getInstance().onResult(8, "logout success");
                activity.finish();
            }
        });
    }

    /**
     * 收集应用、SDK及设备参数，转为JSON字符串，失败时返回空串
     */
    private String buildInitParams() {
        Map<String, Object> map = new IdentityHashMap<>();
        JSONObject param = null;
        try {
            String appId = XxBaseInfo.gAppId;
            Context context = activity;
            // Falls back to the SDK context when no activity was given.
            if (null == context) {
                context = XXSDKContext.getContext();
            }
            map.put("placeid", CommonFunctionUtils.getSiteId(context));
            map.put("agent_id", CommonFunctionUtils.getAgentId(context));
            map.put("version", CommonFunctionUtils.getVersion(context));
            // The same version code is sent as a string under two key names. The SDK version
            // values are also duplicated under two names each.
            map.put("versionCode", CommonFunctionUtils.getVersionCode(context) + "");
            map.put("game_version_code", CommonFunctionUtils.getVersionCode(context) + "");
            map.put("sdkversion", "3.7.5");
            map.put("sdk_version", "3.7.5");
            map.put("sdkversionCode", "375");
            map.put("sdk_version_code", "375");
            map.put("appid", appId);
            map.put("os", "android");
            map.put("devicebrand", DeviceInfoUtils.getBrand());
            map.put("model", DeviceInfoUtils.getModel());
            map.put("systemversion", DeviceInfoUtils.getSystemVersion());
            map.put("mnos", DeviceInfoUtils.getOperator(context) + "");
            map.put("mtype", XxBaseInfo.gChannelId);


            String md5 = GetSingInfoUtils.signatureMD5(context);
            String sha1 = GetSingInfoUtils.signatureSHA1(context);
            String sha256 = GetSingInfoUtils.signatureSHA256(context);
            String oaId = XxBaseInfo.gOAId;
            map.put("signatureMD5", md5);
            map.put("signatureSHA1", sha1);
            map.put("signatureSHA256", sha256);
            map.put("oaid", oaId);


            map.put("pkg", context.getPackageName());
            map.put("uuid", Util.getDeviceParams(context));
            map.put("memory", DeviceInfoUtils.getTotalMemory(context));
            map.put("remain_memory", DeviceInfoUtils.getAvailableMemory(context));
            map.put("cpu_name", DeviceInfoUtils.getCpuName());
            map.put("cpu_max_frequency", DeviceInfoUtils.getCpuMaxFrequency());
            map.put("cpu_count", DeviceInfoUtils.getCpuCount() + "");
            map.put("disk_size", DeviceInfoUtils.getDiskSize());
            map.put("remain_disk_size", DeviceInfoUtils.getAvailableDiskSize());
            map.put("resolution", DeviceInfoUtils.getResolution(context));
            param = new JSONObject(map);

            Log.i("GameSdk", "initParams: " + param);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return param != null ? param.toString() : "";
    }

    @JavascriptInterface
    public String getUserData() {
        String uid = "";
        String session_id = "";
        String phone = "";
        String userName = "";
        String real_name = "";
        String id_card= "";
        int is_bind_wx = 0;


        // Preferences are used as the base so fields not set below keep their stored values. A new
        // object is used when nothing is stored.
        UserData userData = (UserData) SPUtils.getObj(activity, "XINXIN_REDPACKET_USERDATA", null, UserData.class);
        if (userData == null) {
            userData = new UserData();
        }

        // Without a session, the ids, names and phone stay empty strings and the WeChat bind state
        // stays 0.
        LoginReturn session = XxBaseInfo.gSessionObj;
        if (session != null) {
            uid = session.getUid() + "";
            session_id = session.getSessionid();
            userName = session.getUname();
            phone = session.getPhone();
            real_name = session.getTrue_name();
            id_card=session.getId_card();
            is_bind_wx = session.getBind_wechat();
        }
        // The WeChat app id comes from the manifest metadata key "XX_WX_APPID".
        String wxAppId = XXHttpUtils.getStringFromMateData(activity, "XX_WX_APPID");
        userData.setWx_app_id(wxAppId);
        userData.setUser_id(uid);
        userData.setSession_id(session_id);
        userData.setUser_name(userName);
        userData.setPhone(phone);
        userData.setReal_name(real_name);
        userData.setCard_id(id_card);
        userData.setBind_wx(is_bind_wx);
        // 不打印会话ID等用户数据
        Log.i("GameSdk", "getUserData: user_id " + uid);

        return JsonUtils.toJson(userData);
    }

    @JavascriptInterface
    public void getCashCoupon(String coupon_type, String amount) {
        Log.i("GameSdk", "getCashCoupon: " + coupon_type + " mobile_phone：" + amount);

        // Stays 0 when parsing fails. For example, "abc" shows a toast, leaves 0 and posts no
        // event, and "0" also posts nothing.
        float amountFloat = 0;
        try {
            amountFloat = Float.valueOf(amount);
        } catch (NumberFormatException e) {
            ToastUtils.toastShow(activity, "金额有误!");
            e.printStackTrace();
        }

        if (amountFloat != 0) {
            EventBus.getDefault().post(new PayCouponEvent(amountFloat, coupon_type));
        }

        // The activity is finished whether or not an event was posted.
        if (activity != null) {
            activity.finish();
        }
    }
    /**
     h5 域名
     */
    @JavascriptInterface
    public String getDomain() {
        // Prefixes the service DOMAIN with a fixed scheme and host label.
        return "https://face." +
                BaseService.getInstance().DOMAIN;
    }

}
