/*
 * Stand-in for the login SDK's core (sign-in SDK, not rebuilt): its user and its result report,
 * which is logged.
 */
package com.xinxin.game.sdk;

import android.util.Log;

import com.xinxin.game.sdk.verify.XxUser;

public class XXSDK {
    private static final XXSDK instance = new XXSDK();
    private XxUser user;

    public static XXSDK getInstance() {
        return instance;
    }

    public XxUser getUser() {
        return user;
    }

    public void onResult(int code, String msg) {
        Log.i("XXSDK", "onResult " + code + " " + msg);
    }
}
