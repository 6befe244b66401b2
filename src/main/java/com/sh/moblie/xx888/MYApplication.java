package com.sh.moblie.xx888;

import android.app.Application;

import my.alvinex.moyu.utility.Logger;

/**
 * 真实的 Application，由 UpdateBootstrap 按类名创建并接上 HTApplication 的上下文
 */
public class MYApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug("MYApplication onCreate:" + getPackageName());
    }
}
