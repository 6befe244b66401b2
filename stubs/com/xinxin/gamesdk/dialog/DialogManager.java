/*
 * Stand-in for the login SDK's message dialogs (sign-in SDK, not rebuilt): an alert with up to two
 * buttons, listed in DialogRegistry while it is open.
 */
package com.xinxin.gamesdk.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.xinxin.gamesdk.callback.ClickCallback;
import com.xinxin.gamesdk.utils.DialogRegistry;

public class DialogManager {
    private static final DialogManager instance = new DialogManager();

    public static DialogManager getDefault() {
        return instance;
    }

    public void showCommonDialog(Activity activity, String title, String msg, boolean cancelable,
                                 boolean showLeft, boolean showRight, final ClickCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(cancelable);
        if (showLeft) {
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.onLeftClick();
                }
            });
        }
        if (showRight) {
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.onRightClick();
                }
            });
        }
        final AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                DialogRegistry.getOpenDialogs().remove(dialog);
            }
        });
        DialogRegistry.getOpenDialogs().add(dialog);
        dialog.show();
    }
}
