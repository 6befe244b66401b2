/*
 * Stand-in for the login SDK's WeChat sign-in (sign-in SDK, not rebuilt). WeChat is not there, so
 * a request only says so.
 */
package com.xinxin.thirdlogin;

import android.app.Activity;

import com.xinxin.gamesdk.statistics.util.ToastUtils;

public class OauthApi {
    private static final OauthApi instance = new OauthApi();

    public static OauthApi getInstance() {
        return instance;
    }

    public void sendReqToWx(Activity activity, OauthAPICallback callback) {
        ToastUtils.toastShow(activity, "未安装微信");
    }
}
