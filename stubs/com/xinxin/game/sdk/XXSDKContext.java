/*
 * Stand-in for the login SDK's application context holder (sign-in SDK, not rebuilt); XXApplication
 * sets it.
 */
package com.xinxin.game.sdk;

import android.content.Context;

public class XXSDKContext {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        XXSDKContext.context = context;
    }
}
