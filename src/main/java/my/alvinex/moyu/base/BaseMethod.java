/*
 * Abstract Unity activity base that turns SDK events into messages for Unity scripts, always
 * through UnityCallback.sendUnityCallback with one of its fixed method names. Subclasses supply
 * init. The login helper packs its fields into JSON first, while the other senders pass their
 * argument through unchanged.
 */
package my.alvinex.moyu.base;

import com.unity3d.player.UnityPlayerActivity;

import my.alvinex.moyu.callback.UnityCallback;

import org.json.JSONObject;

public abstract class BaseMethod extends UnityPlayerActivity {
    /**
     * 初始化Android端参数
     */
    public abstract void init();

    /**
     * 退出程序
     */
    public void finishGame() {
        // finish() runs before System.exit(0), which then ends the whole process, Unity player
        // included; any exception is swallowed, so callers never see a failure.
        try {
            finish();
            System.exit(0);
        } catch (Exception e) {

        }

    }

    /**
     * userid and Token are put on every call, and each other field is added only when it is
     * non-null; for example, id "42", token "t" and all others null give
     * {"userid":"42","Token":"t"}.
     */
    public void onLoginSuccessCallBack(String id, String token, String type, String time, String extra, String errorCode, String sign) {
        JSONObject loginSuc = new JSONObject();
        try {
            loginSuc.put("userid", id);
            loginSuc.put("Token", token);
            if (null != type) {
                loginSuc.put("type", type);
            }
            if (null != time) {
                loginSuc.put("time", time);
            }
            if (null != extra) {
                loginSuc.put("extra", extra);
            }
            if (null != errorCode) {
                loginSuc.put("Code", errorCode);
            }
            if (null != sign) {
                loginSuc.put("sign", sign);
            }
        } catch (Exception e) {
        }
        // Sent even when a put threw, so Unity gets whatever fields were added before the
        // exception.
        UnityCallback.sendUnityCallback(UnityCallback.loginCallback, loginSuc.toString());
    }

    /**
     * Generic sender for callbacks that have no dedicated helper below.
     */
    public void sendCallback(String methodName, String arg) {
        UnityCallback.sendUnityCallback(methodName, arg);
    }

    public void sendLoginCallback(String arg) {
        UnityCallback.sendUnityCallback(UnityCallback.loginCallback, arg);
    }

    public void sendPayCallback(String arg) {
        UnityCallback.sendUnityCallback(UnityCallback.payCallback, arg);
    }

    public void sendInitCallback(String arg) {
        UnityCallback.sendUnityCallback(UnityCallback.initCallback, arg);
    }

    public void sendOpenQuitWndCallback(String arg) {
        UnityCallback.sendUnityCallback(UnityCallback.quitWndCallback, arg);
    }

    public void sendLogoutCallback(String arg) {
        UnityCallback.sendUnityCallback(UnityCallback.logoutCallback, arg);
    }
}
