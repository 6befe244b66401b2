/*
 * Runs SoLibUpdater.moveSoFiles under Robolectric while a plain file blocks the patch library
 * folder, then checks the error codes the update flow sent and the so version still recorded.
 * Errors are collected by GameResUnzipManagerTest.updateErrors, which swaps HotUpdateMgr.mHandler
 * for one that keeps arg1 of every message with what 100, so it must be installed before the
 * updater runs.
 */
package my.alvinex.moyu.update.manager;

import android.app.Application;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Collections;
import java.util.List;

import my.alvinex.moyu.def.PatchPaths;
import my.alvinex.moyu.def.UpdateConfig;
import my.alvinex.moyu.update.UpdateBootstrap;
import my.alvinex.moyu.update.manager.locator.ComponentLocator;

import static org.junit.Assert.assertEquals;

/**
 * A so patch that cannot be moved into place is error 5004 and is not recorded.
 */
@RunWith(RobolectricTestRunner.class)
public class SoLibUpdaterTest {
    @Test
    public void failedMoveIsError5004AndLeavesTheSoRecord() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<Integer> errors = GameResUnzipManagerTest.updateErrors();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The parent folders are made first because createNewFile throws when the parent is
        // missing; the empty libgame.so gives the updater a library to move.
        File lib = new File(PatchPaths.getOriginalLibDir(app, UpdateConfig.cpuAbi), "libgame.so");
        lib.getParentFile().mkdirs();
        lib.createNewFile();
        // a file where the patch folder goes: the library cannot be written there
        File patchDir = new File(PatchPaths.getAssetPatchLibPath(app, UpdateConfig.cpuAbi));
        // A plain file at the folder's own path means nothing can be created inside it, which is
        // what makes the move fail.
        patchDir.getParentFile().mkdirs();
        patchDir.createNewFile();
        SoLibUpdater updater = ComponentLocator.get(SoLibUpdater.class);
        updater.soVersion = "1.0.9.266";
        updater.moveSoFiles();
        // Pumps the main looper for up to about two seconds until an error arrives, then for about
        // one second more, so a second error would also show up and fail the singleton check.
        GameResUnzipManagerTest.waitForError(errors);
        assertEquals(Collections.singletonList(5004), errors);
        assertEquals("1.0.9.265", UpdateBootstrap.versionManager.soInfo.version);
    }
}
