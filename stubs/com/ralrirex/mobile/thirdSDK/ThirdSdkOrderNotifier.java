// Stand-in for the pay SDK's order notifier, which hands each order result on to third-party ad and
// attribution SDKs. Those SDKs are not here: this stand-in only logs the call (tag "ThirdSdk").
package com.ralrirex.mobile.thirdSDK;

import android.util.Log;

public class ThirdSdkOrderNotifier {

    public static void notifyOrder(String orderId, float amount, boolean success) {
        Log.i("ThirdSdk", "notifyOrder " + orderId + " " + amount + " " + success);
    }
}
