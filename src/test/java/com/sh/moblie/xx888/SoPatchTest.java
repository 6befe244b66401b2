/*
 * Launches the app against the "so" server setup, then checks two results. libgame.so must sit in
 * the patch library folder for the chosen ABI. The version record file must hold the server's
 * newer library version, and the launch must still reach MainActivity.
 */
package com.sh.moblie.xx888;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;

import java.io.File;

import my.alvinex.moyu.def.PatchPaths;
import my.alvinex.moyu.def.UpdateConfig;
import my.alvinex.moyu.utility.FileUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A newer so version downloads the library patch, moves it to the patch folder, records it
 * and goes on to the game.
 */
@RunWith(RobolectricTestRunner.class)
public class SoPatchTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void soPatchIsMovedRecordedAndTheGameStarts() throws Exception {
        AppStart person = new AppStart();
        person.serve(AppStart.folder("so", folder.getRoot()));
        assertTrue(person.launch() instanceof MainActivity);
        Context app = RuntimeEnvironment.getApplication();
        // The patch library folder is per ABI, so the path is built from UpdateConfig.cpuAbi, the
        // ABI picked at start.
        assertTrue(new File(PatchPaths.getAssetPatchLibPath(app, UpdateConfig.cpuAbi), "libgame.so").isFile());
        JSONObject records = FileUtils.readJsonFile(new File(app.getDir("version_folder", 0), "WBVersion.txt"));
        assertEquals("1.0.9.266", new JSONObject(records.getString("LibSoVersionInfo")).getString("version"));
    }
}
