/*
 * Stand-in for the device-identifier SDK's entry point (a device service, plain). InitSdk reads the
 * device's identifier from its settings and answers the listener at once through OnSupport; with no
 * identifier there it returns INIT_ERROR_DEVICE_NOSUPPORT and calls no listener. Both listener
 * layouts are served.
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.util.Log;

public class MdidSdkHelper {
    public static final int INIT_OK = 0;
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;
    private final boolean logOn;

    public MdidSdkHelper() {
        this(false);
    }

    public MdidSdkHelper(boolean logOn) {
        this.logOn = logOn;
    }

    public int InitSdk(Context context, boolean isDebug, com.bun.miitmdid.interfaces.IIdentifierListener listener) {
        IdSupplier supplier = IdSupplier.of(context);
        if (supplier != null) {
            listener.OnSupport(true, supplier);
        }
        return result(supplier, isDebug);
    }

    public int InitSdk(Context context, boolean isDebug, com.bun.supplier.IIdentifierListener listener) {
        IdSupplier supplier = IdSupplier.of(context);
        if (supplier != null) {
            listener.OnSupport(true, supplier);
        }
        return result(supplier, isDebug);
    }

    private int result(IdSupplier supplier, boolean isDebug) {
        int code = supplier != null ? INIT_OK : INIT_ERROR_DEVICE_NOSUPPORT;
        if (logOn || isDebug) {
            Log.d("MdidSdkHelper", "InitSdk: " + code);
        }
        return code;
    }
}
