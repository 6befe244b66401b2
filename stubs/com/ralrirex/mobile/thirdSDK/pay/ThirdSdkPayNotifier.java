// Stand-in for the pay SDK's pay notifier, which hands pay results on to third-party ad and attribution
// SDKs. Those SDKs are not here: this stand-in only logs each call (tag "ThirdSdk").
package com.ralrirex.mobile.thirdSDK.pay;

import android.util.Log;

public class ThirdSdkPayNotifier {

    public static void notifyPayResult(boolean success, boolean firstPay, int amount) {
        Log.i("ThirdSdk", "notifyPayResult " + success + " " + firstPay + " " + amount);
    }

    public static void notifyComplete() {
        Log.i("ThirdSdk", "notifyComplete");
    }
}
