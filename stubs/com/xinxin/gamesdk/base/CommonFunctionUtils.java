/*
 * Stand-in for the login SDK's app facts (sign-in SDK, not rebuilt): site and agent ids from the
 * manifest meta-data (XINXIN_SITEID, XINXIN_AGENTID), the version from the package.
 */
package com.xinxin.gamesdk.base;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.xinxin.game.sdk.utils.XXHttpUtils;

public class CommonFunctionUtils {
    public static String getSiteId(Context context) {
        return XXHttpUtils.getStringFromMateData(context, "XINXIN_SITEID");
    }

    public static String getAgentId(Context context) {
        return XXHttpUtils.getStringFromMateData(context, "XINXIN_AGENTID");
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return new PackageInfo();
        }
    }

    public static String getVersion(Context context) {
        return packageInfo(context).versionName;
    }

    public static int getVersionCode(Context context) {
        return packageInfo(context).versionCode;
    }
}
