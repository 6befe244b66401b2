/*
 * Stand-in for the login SDK's device-id helper (sign-in SDK, not rebuilt): the device's Android id.
 */
package com.xinxin.gamesdk.statistics.util;

import android.content.Context;
import android.provider.Settings;

public class Util {
    public static String getDeviceParams(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
