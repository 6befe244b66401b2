/*
 * Log output for the identifier providers.
 */
package oaid.sdk.gid.core;

import android.util.Log;

public class OaidLogger {
    private static final String TAG = "OaidProvider";

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
