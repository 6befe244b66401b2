/*
 * Stand-in for the SDK's result callback that the game hands to initSDK (sign-in and billing SDK,
 * not rebuilt).
 */
package com.xinxin.game.sdk;

import com.xinxin.game.sdk.verify.XxUser;
import com.xinxin.gamesdk.net.model.ExtensionBean;

public interface XxSDKCallBack {
    void onPayResult(int code);

    void onLogoutResult(int code);

    void onLoginResult(XxUser xxUser);

    void onInitResult(int code);

    void onExtension(ExtensionBean bean);

    void onExitResult(boolean isExit);
}
