/*
 * Stand-in for the login/pay SDK's entry point (sign-in and billing SDK, not rebuilt). The privacy
 * dialog really shows; login signs in a generated guest user, logout and exit answer at once, and
 * pay answers unpaid. Lifecycle calls pass through doing nothing.
 */
package com.xinxin.gamesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.xinxin.game.sdk.XXPayParams;
import com.xinxin.game.sdk.XXUserExtraData;
import com.xinxin.game.sdk.XxSDKCallBack;
import com.xinxin.game.sdk.verify.XxUser;
import com.xinxin.gamesdk.callback.AgreementCheckCallBack;

import java.util.Random;
import java.util.UUID;

public class XxAPI {
    public static final int LOGOUT_SUCCESS = 8;
    public static final int PAY_UNPAID = 11;
    private static XxAPI instance;
    private XxSDKCallBack callBack;

    public static XxAPI getInstance() {
        if (instance == null) {
            instance = new XxAPI();
        }
        return instance;
    }

    public void showPrivacyDialog(Activity activity, final AgreementCheckCallBack callBack) {
        new AlertDialog.Builder(activity)
                .setTitle("用户协议与隐私政策")
                .setMessage("请阅读并同意用户协议与隐私政策后进入游戏")
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callBack.agreeClick();
                    }
                })
                .setCancelable(false)
                .show();
    }

    public void initSDK(Activity activity, Bundle savedInstanceState, XxSDKCallBack callBack) {
        this.callBack = callBack;
    }

    public void login(Activity activity) {
        String userId = String.valueOf(10000000 + new Random().nextInt(90000000));
        callBack.onLoginResult(new XxUser(userId, UUID.randomUUID().toString(), 0, 1));
    }

    public void logout(Activity activity) {
        callBack.onLogoutResult(LOGOUT_SUCCESS);
    }

    public void exit(Activity activity) {
        callBack.onExitResult(true);
    }

    public void pay(Activity activity, XXPayParams params) {
        Log.i("XxAPI", "pay " + new Gson().toJson(params));
        callBack.onPayResult(PAY_UNPAID);
    }

    public void submitExtendData(Activity activity, XXUserExtraData data) {
        Log.i("XxAPI", "submitExtendData " + new Gson().toJson(data));
    }

    public void onLauncherCreate(Activity activity) {
    }

    public void onResume() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRestart() {
    }

    public void onStart() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
