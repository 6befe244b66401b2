/*
 * Stand-in for the device-identifier SDK's native-library loader (a device service, plain): the
 * stand-in has no native part, so InitEntry only notes that it ran.
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.util.Log;

public class JLibrary {
    public static void InitEntry(Context context) {
        Log.d("JLibrary", "InitEntry " + context.getPackageName());
    }
}
