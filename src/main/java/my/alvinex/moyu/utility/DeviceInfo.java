/*
 * Static readers of the language code of the default locale, and of the device model, brand and OS
 * release strings from Build.
 */
package my.alvinex.moyu.utility;

import android.os.Build;

import java.util.Locale;

public class DeviceInfo {
    public static String getSystemLanguage() {
        // Gives only the language part, such as "en" for en-US.
        return Locale.getDefault().getLanguage();
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
