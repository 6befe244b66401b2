/*
 * Stand-in for the login SDK's logout (sign-in SDK, not rebuilt): ends the session at once.
 */
package com.xinxin.gamesdk.utils;

import android.app.Activity;

import com.xinxin.gamesdk.callback.UnLoginServiceCallback;
import com.xinxin.gamesdk.net.status.XxBaseInfo;

public class LogoutHelper {
    public static void logout(Activity activity, UnLoginServiceCallback callback) {
        XxBaseInfo.gSessionObj = null;
        callback.onNext();
    }
}
