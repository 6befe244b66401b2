/*
 * Serves an empty temporary folder so the version request fails, then checks the error window and
 * its code. It then copies the default version files into the served folder, presses retry, and
 * drives on to MainActivity.
 */
package com.sh.moblie.xx888;

import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertTrue;

/**
 * No version file at the server shows the error window with its code; its retry, once the
 * file is there, reaches the game.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorRetryTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void missingVersionFileShowsErrorAndRetryReachesTheGame() throws Exception {
        AppStart person = new AppStart();
        person.serve(folder.getRoot());
        person.launch();
        assertTrue(person.isShown("errorTipWnd"));
        assertTrue(((TextView) person.find("errorTip_code")).getText().toString().endsWith("(1001404)"));

        // The server keeps serving folder.getRoot(), so files added now are found by the retried
        // request.
        File versions = folder.newFolder("android_app");
        for (File file : new File("stubs/standin/update-server/android_app").listFiles()) {
            Files.copy(file.toPath(), new File(versions, file.getName()).toPath());
        }
        // The click only starts the retry; drive() carries it on to the game.
        person.find("errorTip_btn").performClick();
        assertTrue(person.drive() instanceof MainActivity);
    }
}
