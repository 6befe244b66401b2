/*
 * Runs the full APK update from an apk-kind server folder in three rounds. First comes the
 * installer request with code 100. Next, a cancelled install leads to the error window, and a
 * retry asks again. Last, a cancelled result for request 101 ends in the failure dialog after a
 * pause and resume.
 */
package com.sh.moblie.xx888;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A server version that differs downloads the new APK and asks the system installer; back
 * without the update, the retry asks again; a refused install source ends in the failure dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class FullApkUpdateTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void newVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        // Installs are allowed first, so the installer is asked with request code 100.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        AppStart person = new AppStart();
        person.serve(AppStart.folder("apk", folder.getRoot()));
        FirstActivity first = (FirstActivity) person.launch();
        assertEquals(100, person.asked.requestCode);
        assertEquals("application/vnd.android.package-archive", person.asked.intent.getType());
        assertTrue(person.asked.intent.getData().getPath().endsWith("game.apk"));
        assertTrue(String.join("", person.screens).contains("正在下载新版本"));

        // RESULT_CANCELED for request 100 acts as backing out of the installer without installing.
        first.onActivityResult(100, Activity.RESULT_CANCELED, null);
        person.drive();
        assertTrue(person.isShown("errorTipWnd"));
        person.find("errorTip_btn").performClick();
        person.drive();
        assertEquals(100, person.asked.requestCode);

        first.onActivityResult(101, Activity.RESULT_CANCELED, new Intent());
        // Pausing and resuming runs the activity's resume path, and three seconds of idling let
        // its delayed work bring up the dialog.
        person.launcher.pause().resume();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AlertDialog failed = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(failed.isShowing());
        assertEquals("更新失败", shadowOf(failed).getTitle());
    }
}
