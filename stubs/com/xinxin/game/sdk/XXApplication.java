/*
 * Stand-in for the login/pay SDK's application base class (sign-in and billing SDK, not rebuilt):
 * it hands the SDK its context.
 */
package com.xinxin.game.sdk;

import android.app.Application;
import android.content.Context;

public class XXApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        XXSDKContext.setContext(this);
    }
}
