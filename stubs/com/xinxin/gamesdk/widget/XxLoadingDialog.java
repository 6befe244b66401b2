/*
 * Stand-in for the login SDK's loading dialog (sign-in SDK, not rebuilt): one progress dialog.
 */
package com.xinxin.gamesdk.widget;

import android.app.Activity;
import android.app.ProgressDialog;

public class XxLoadingDialog {
    private static ProgressDialog dialog;

    public static void showDialogForLoading(Activity activity, String msg, boolean cancelable) {
        cancelDialogForLoading();
        dialog = new ProgressDialog(activity);
        dialog.setMessage(msg);
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public static void cancelDialogForLoading() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
