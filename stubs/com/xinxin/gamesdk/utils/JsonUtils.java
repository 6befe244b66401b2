/*
 * Stand-in for the login SDK's JSON helper (sign-in SDK, not rebuilt).
 */
package com.xinxin.gamesdk.utils;

import com.google.gson.Gson;

public class JsonUtils {
    public static String toJson(Object obj) {
        return new Gson().toJson(obj);
    }
}
