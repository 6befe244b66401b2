/*
 * Holds the name of the Unity GameObject and the script method names that Android events are sent
 * to, along with static helpers for sending those messages and for switching activities.
 * sendUnityCallback addresses every message to callbackObject and catches its own failures.
 * startActivityAndFinish can stop resource unzipping, hides the update windows, starts the target
 * activity and finishes the current one.
 */
package my.alvinex.moyu.callback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.example.commonlib.R;
import com.unity3d.player.UnityPlayer;

import my.alvinex.moyu.update.manager.GameResUnzipManager;
import my.alvinex.moyu.update.manager.locator.ComponentLocator;
import my.alvinex.moyu.ui.UpdateView;
import my.alvinex.moyu.utility.Logger;

public class UnityCallback {
    /**
     * Every UnitySendMessage here targets this GameObject name, so a GameObject with this name
     * must exist in the running scene to receive any callback.
     */
    public static String callbackObject = "(Android_Callback)";
    // *************回调相关 begin******************************
    public static String initCallback = "";
    public static String loginCallback = "OnAndroidLoginSuc";
    public static String logoutCallback = "OnAndroidLogoutAccount";
    public static String payCallback = "";
    public static String quitWndCallback = "OpenGameQuitWnd";

    public static String downloadingCallback = "DownLoading";
    public static String movingFileCallback = "OnMovingFile";
    public static String copyFileCallback = "CopyFileComplete";
    public static String batteryCallback = "ACTION_BATTERY_CHANGED";
    public static String unzipCallback = "";
    public static String voicePermissionCallback = "OnVoicePermesionSuc";

    public static void startActivity(Context context, Class<?> cls) {
        // Always stops unzipping before switching.
        startActivityAndFinish(context, cls, true);

    }

    public static void startActivityAndFinish(Context context, Class<?> cls,
                                              boolean stopUnzip) {
        // The unzipping flag is cleared only when requested, before the current screen goes away.
        if (stopUnzip) {
            ComponentLocator.get(GameResUnzipManager.class)
                    .setUnzipping(false);
        }
        UpdateView.getInstance().hideAllWnds();
        context.startActivity(new Intent(context, cls));
        // The cast fails with ClassCastException when context is not an Activity, after the new
        // activity has already been started.
        Activity activity = (Activity) context;
        // The transition override follows finish() so that the fade animation applies to this
        // switch.
        activity.finish();
        // 动画
        activity.overridePendingTransition(R.anim.fade_in, R.anim.normal);
    }

    /**
     * 给Unity发送消息
     */
    public static void sendUnityCallback(String methodName, String arg) {
        try {
            // A null argument is replaced with an empty string, so Unity always receives a string.
            if (arg == null) {
                arg = "";

            }
            UnityPlayer.UnitySendMessage(callbackObject, methodName, arg);

            Logger.debug("发送消息给Unity 回调方法:" + methodName + "" + arg);

        } catch (Exception e) {
            // Failures are logged with the method name and argument and are not rethrown.
            Logger.error("sendCallback " + methodName + " error : " + arg);
        }
    }
}
