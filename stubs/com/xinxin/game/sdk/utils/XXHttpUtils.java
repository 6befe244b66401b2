/*
 * Stand-in for the SDK's helper that reads the app's manifest meta-data (sign-in SDK, not rebuilt).
 */
package com.xinxin.game.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class XXHttpUtils {
    private static Bundle metaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? new Bundle() : info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }

    public static int getIntFromMateData(Context context, String key) {
        Object value = metaData(context).get(key);
        return value == null ? 0 : Integer.parseInt(value.toString());
    }

    public static String getStringFromMateData(Context context, String key) {
        Object value = metaData(context).get(key);
        return value == null ? "" : value.toString();
    }
}
