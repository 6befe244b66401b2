/*
 * Stand-in for the login SDK's step reporter (sign-in SDK, not rebuilt): steps are logged only.
 */
package com.xinxin.logreport;

import android.util.Log;

import com.xinxin.gamesdk.net.model.LoginReturn;

public class LogReportUtils {
    private static final LogReportUtils instance = new LogReportUtils();

    public static LogReportUtils getDefault() {
        return instance;
    }

    public void onIntervalReport(String step) {
        Log.i("LogReport", "step " + step);
    }

    public void onRegisterSuccReport(LoginReturn loginReturn) {
        Log.i("LogReport", "register uid " + loginReturn.getUid());
    }
}
