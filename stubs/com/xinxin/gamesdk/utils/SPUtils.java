/*
 * Stand-in for the login SDK's stored objects (sign-in SDK, not rebuilt): JSON in the shared
 * preferences "xinxin_sp".
 */
package com.xinxin.gamesdk.utils;

import android.content.Context;

import com.google.gson.Gson;

public class SPUtils {
    public static Object getObj(Context context, String key, Object defValue, Class<?> clazz) {
        String json = context.getSharedPreferences("xinxin_sp", Context.MODE_PRIVATE).getString(key, null);
        return json == null ? defValue : new Gson().fromJson(json, clazz);
    }
}
