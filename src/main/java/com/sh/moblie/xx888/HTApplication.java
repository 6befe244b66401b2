/*
 * Application entry point that boots the update layer and forwards to a second application object.
 * attachBaseContext initialises UpdateBootstrap with that object's class name and keeps the
 * instance it returns. onCreate signals readiness first, then runs that instance's onCreate if one
 * exists.
 */
package com.sh.moblie.xx888;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.xinxin.game.sdk.XXApplication;

import my.alvinex.moyu.update.UpdateBootstrap;
import my.alvinex.moyu.utility.Logger;

public class HTApplication extends XXApplication {
    public String realApplicationName = "com.sh.moblie.xx888.MYApplication";
    Application realApplication;

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Logger.enabled = true;
        UpdateBootstrap.init(this, realApplicationName);
        realApplication = UpdateBootstrap.getApplication();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        UpdateBootstrap.onReady();
        if (realApplication != null) {
            realApplication.onCreate();
        }

    }


}
