package com.ralrirex.game.sdk;

import android.app.Application;
import android.content.Context;

import java.net.CookieHandler;
import java.net.CookieManager;

/**
 * SDK入口，接入方在Application中调用init
 */
public class TfzSDK {

    private static TfzSDK instance;

    private Application application;
    private int appID;

    public static synchronized TfzSDK getInstance() {
        if (instance == null) {
            instance = new TfzSDK();
        }
        return instance;
    }

    /**
     * 初始化
     *
     * @param application 接入方的Application
     * @param appID       SDK分配的应用id
     */
    public void init(Application application, int appID) {
        this.application = application;
        this.appID = appID;
        // HttpRequester从默认的CookieManager读写服务器的cookie
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(new CookieManager());
        }
    }

    public Application getApplication() {
        return application;
    }

    public Context getContext() {
        return application;
    }

    public int getAppID() {
        return appID;
    }
}
