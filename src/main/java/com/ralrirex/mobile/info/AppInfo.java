package com.ralrirex.mobile.info;

import android.app.Application;

import com.ralrirex.game.sdk.TfzSDK;

/**
 * 应用信息
 */
public class AppInfo {

    private static AppInfo instance;

    public static synchronized AppInfo getInstance() {
        if (instance == null) {
            instance = new AppInfo();
        }
        return instance;
    }

    public String getAppName() {
        Application application = TfzSDK.getInstance().getApplication();
        return application.getPackageManager().getApplicationLabel(application.getApplicationInfo()).toString();
    }
}
