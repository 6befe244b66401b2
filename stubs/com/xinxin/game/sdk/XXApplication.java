/*
 * Stand-in for the login/pay SDK's application base class (sign-in and billing SDK, not rebuilt).
 */
package com.xinxin.game.sdk;

import android.app.Application;

public class XXApplication extends Application {
}
