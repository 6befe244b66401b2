/*
 * Stand-in for the login SDK's result notifier (sign-in SDK, not rebuilt): results are logged.
 */
package com.xinxin.game.sdk.notify;

import android.util.Log;

public class ResultNotifier {
    private static final ResultNotifier instance = new ResultNotifier();

    public static ResultNotifier getInstance() {
        return instance;
    }

    public void notifyResult(int code, String msg) {
        Log.i("ResultNotifier", code + " " + msg);
    }
}
