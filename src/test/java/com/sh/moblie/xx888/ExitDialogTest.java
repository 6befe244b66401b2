/*
 * Builds FirstActivity on its own, with no server, then calls HotUpdateMgr.Init with a null third
 * argument. It checks the latest AlertDialog's message and the text of its positive button.
 */
package com.sh.moblie.xx888;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import my.alvinex.moyu.update.HotUpdateMgr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Without a config address the update stops with the exit dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class ExitDialogTest {
    @Test
    public void missingConfigAddressShowsTheExitDialog() {
        FirstActivity activity = Robolectric.setupActivity(FirstActivity.class);
        // Init is called directly here, after setupActivity has already run the activity's
        // lifecycle.
        HotUpdateMgr.getInstance().Init(activity, MainActivity.class, null, true);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("没有找到配置地址，游戏将退出", shadowOf(dialog).getMessage());
        assertEquals("确定", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
    }
}
