/*
 * Stand-in for the device-identifier SDK's id supplier (a device service, plain): getOAID gives the
 * device's identifier as its settings hold it (Settings.Secure.ANDROID_ID).
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

public class IdSupplier {
    private final String oaid;

    private IdSupplier(String oaid) {
        this.oaid = oaid;
    }

    /** Null when the device's settings hold no identifier. */
    static IdSupplier of(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(id) ? null : new IdSupplier(id);
    }

    public String getOAID() {
        return oaid;
    }
}
