/*
 * Runs the app's start against the "unzip" server setup, then checks the disk and the local
 * config. The installed APK's files must appear under the original-resource directory. The game
 * zips inside the APK must not be copied there. The local config must record that the unpack
 * happened.
 */
package com.sh.moblie.xx888;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import my.alvinex.moyu.def.PatchPaths;
import my.alvinex.moyu.update.HotUpdateMgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A newer server asset version unpacks the installed APK, but its game-resource zips, and
 * records it.
 */
@RunWith(RobolectricTestRunner.class)
public class OriginalApkUnzipTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void installedApkIsUnpackedButItsGameZips() throws Exception {
        AppStart person = new AppStart();
        person.serve(AppStart.folder("unzip", folder.getRoot()));
        assertTrue(person.launch() instanceof MainActivity);
        File original = new File(PatchPaths.getOriginalResourceDir(RuntimeEnvironment.getApplication()));
        assertTrue(new File(original, "assets/bin/Data/base.txt").isFile());
        // The zip under assets must be left out of the unpacked copy, even though the plain data
        // file beside it was written.
        assertTrue(!new File(original, "assets/First.zip").exists());
        assertTrue(HotUpdateMgr.getInstance().apkVersionManager.localConfig.originalApkUnziped);
    }
}
