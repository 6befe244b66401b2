/*
 * Stand-in for the login SDK's list of its open dialogs (sign-in SDK, not rebuilt).
 */
package com.xinxin.gamesdk.utils;

import android.app.Dialog;

import java.util.ArrayList;
import java.util.List;

public class DialogRegistry {
    private static final List<Dialog> openDialogs = new ArrayList<>();

    public static List<Dialog> getOpenDialogs() {
        return openDialogs;
    }
}
