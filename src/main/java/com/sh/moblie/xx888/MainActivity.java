/*
 * Game activity that bridges the base class's account, payment and role-data hooks to the XxAPI
 * SDK. initOnCreate registers the SDK callbacks, through which login, logout and exit results flow
 * back to the caller as strings via sendCallback. Most lifecycle events are forwarded to XxAPI
 * after the superclass call. pay and submitExtendData parse an input string into PayInfo or
 * RoleExtendData and copy the fields into the SDK's parameter objects. The channel id is
 * FirstActivity's static field, which is 0 if it was never read.
 */
package com.sh.moblie.xx888;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.xinxin.game.sdk.XXPayParams;
import com.xinxin.game.sdk.XXUserExtraData;
import com.xinxin.game.sdk.XxSDKCallBack;
import com.xinxin.game.sdk.verify.XxUser;
import com.xinxin.gamesdk.XxAPI;
import com.xinxin.gamesdk.net.model.ExtensionBean;

import my.alvinex.moyu.MainActivityBase;
import my.alvinex.moyu.version.RoleExtendData;
import my.alvinex.moyu.version.PayInfo;
import my.alvinex.moyu.callback.UnityCallback;

import org.json.JSONObject;

public class MainActivity extends MainActivityBase {

    @Override
    public void login() {
        XxAPI.getInstance().login(this);
    }

    /**
     * The parameterised login does nothing; only the no-argument overload starts the SDK login.
     */
    @Override
    public void login(String param) {

    }

    /**
     * Switching account is done by logging out through the SDK, exactly as logoutAccount does.
     */
    @Override
    public void changeAccount() {
        XxAPI.getInstance().logout(this);
    }

    @Override
    public void logoutAccount() {
        XxAPI.getInstance().logout(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        XxAPI.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        XxAPI.getInstance().onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        XxAPI.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        XxAPI.getInstance().onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        XxAPI.getInstance().onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        XxAPI.getInstance().onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        XxAPI.getInstance().onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        XxAPI.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        XxAPI.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        XxAPI.getInstance().onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        XxAPI.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs first, then the SDK exit flow starts, and its answer arrives
        // in onExitResult.
        super.onBackPressed();
        XxAPI.getInstance().exit(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key, so the event is not consumed and default handling
        // continues. The back key additionally starts the SDK exit flow.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            XxAPI.getInstance().exit(this);
        }
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        XxAPI.getInstance().onNewIntent(intent);

    }

    // 充值
    @Override
    public void pay(String data) {
        // Buy count 1 and coin count 100 are fixed. Price and roleLevel are parsed from strings,
        // e.g. "6.00" becomes 6.0f. A non-numeric value throws NumberFormatException before the
        // SDK is called.
        PayInfo payData = PayInfo.parse(data);
        XXPayParams xxPayParams = new XXPayParams();
        xxPayParams.setBuyNum(1);
        xxPayParams.setCoinNum(100);
        xxPayParams.setExtension(payData.extension);
        xxPayParams.setPrice(Float.parseFloat(payData.price));
        xxPayParams.setProductId(payData.productId);
        xxPayParams.setProductName(payData.productName);
        xxPayParams.setProductDesc(payData.productDesc);
        xxPayParams.setRoleId(payData.roleId);
        xxPayParams.setRoleLevel(Integer.parseInt(payData.roleLevel));
        xxPayParams.setRoleName(payData.roleName);
        xxPayParams.setServerId(payData.serverId);
        xxPayParams.setServerName(payData.serverName);
        xxPayParams.setVip(payData.vip);
        XxAPI.getInstance().pay(this, xxPayParams);
    }

    @Override
    public String getPlatformID() {

        // Returns the channel id as text, which is "0" when FirstActivity never read it.
        return "" + FirstActivity.channelId;
    }

    @Override
    public void initOnCreate(Bundle savedInstanceState) {
        // Reports the channel id to the caller before the SDK is initialised.
        sendCallback("GetChannelId", "" + FirstActivity.channelId);
        XxAPI.getInstance().initSDK(this, savedInstanceState, new XxSDKCallBack() {

            @Override
            public void onPayResult(int code) {

            }

            @Override
            public void onLogoutResult(int code) {
                // Passes the integer result code on as decimal text.
                sendCallback(UnityCallback.logoutCallback, code + "");
            }

            @Override
            public void onLoginResult(XxUser xxUser) {
                JSONObject userData = new JSONObject();
                // Failures while filling the JSON are swallowed, so a partially filled object can
                // still be sent.
                try {
                    userData.put("userid", xxUser.getUserID());
                    userData.put("token", xxUser.getToken());
                    userData.put("bindPhone", xxUser.getBindPhone());
                    userData.put("adult", xxUser.getAdult());
                } catch (Exception e) {
                }

                sendCallback(UnityCallback.loginCallback, userData.toString());
            }

            @Override
            public void onInitResult(int code) {

            }

            @Override
            public void onExtension(ExtensionBean bean) {

            }

            @Override
            public void onExitResult(boolean isExit) {
                // Only a confirmed exit is reported, with an empty payload.
                if (isExit) {
                    sendCallback(UnityCallback.quitWndCallback, "");
                }
            }
        });
    }

    @Override
    public void submitExtendData(String data) {
        RoleExtendData extendData = RoleExtendData.parse(data);
        XXUserExtraData userExtraData = new XXUserExtraData();
        // Only data types 1 through 6 are copied; any other value leaves the SDK object's default
        // in place.
        if (extendData.dataType > 0 && extendData.dataType < 7) {
            userExtraData.setDataType(extendData.dataType);
        }
        // Server id and money are sent as text, e.g. server 12 becomes "12".
        userExtraData.setServerID(extendData.serverId + "");
        userExtraData.setServerName(extendData.serverName);
        userExtraData.setRoleName(extendData.roleName);
        userExtraData.setRoleLevel(extendData.roleLevel);
        userExtraData.setRoleID(extendData.roleId);
        userExtraData.setMoneyNum(extendData.moneyNum + "");
        userExtraData.setRoleCreateTime(extendData.roleCreateTime);
        userExtraData.setGuildId(extendData.guildId);
        userExtraData.setGuildName(extendData.guildName);
        userExtraData.setGuildLevel(extendData.guildLevel);
        userExtraData.setGuildLeader(extendData.guildLeader);
        userExtraData.setPower(extendData.power);
        userExtraData.setProfessionid(extendData.professionId);
        userExtraData.setProfession(extendData.profession);
        userExtraData.setGender(extendData.gender);
        // The profession role id and the guild role id and name are fixed values, not taken from
        // the input.
        userExtraData.setProfessionroleid(0);
        userExtraData.setProfessionrolename(extendData.professionRoleName);
        userExtraData.setVip(extendData.vip);
        userExtraData.setGuildroleid(0);
        userExtraData.setGuildrolename("无");
        XxAPI.getInstance().submitExtendData(this, userExtraData);
    }

    /**
     * Does nothing; account logout goes through logoutAccount and changeAccount.
     */
    @Override
    public void logout() {

    }

    /**
     * Does nothing; all SDK setup happens in initOnCreate.
     */
    @Override
    public void initOnCreate2() {

    }

}
