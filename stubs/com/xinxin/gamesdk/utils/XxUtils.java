/*
 * Stand-in for the login SDK's resource lookup (sign-in SDK, not rebuilt): a resource id of the
 * app by type and name.
 */
package com.xinxin.gamesdk.utils;

import android.content.Context;

import com.xinxin.game.sdk.XXSDKContext;

public class XxUtils {
    public static int addRInfo(String type, String name) {
        Context context = XXSDKContext.getContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
