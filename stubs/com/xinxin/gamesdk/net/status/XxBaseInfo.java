/*
 * Stand-in for the login SDK's shared state (sign-in SDK, not rebuilt): what the SDK learnt at
 * init and login.
 */
package com.xinxin.gamesdk.net.status;

import com.xinxin.gamesdk.net.model.LoginReturn;

public class XxBaseInfo {
    public static String gAppId;
    public static String gChannelId;
    public static String gOAId;
    public static String gXinxinLogo;
    public static boolean SDK_ENTER_BY_URL;
    /** 1 when the register agreement starts ticked. */
    public static int gAgreementChecked;
    public static LoginReturn gSessionObj;
}
