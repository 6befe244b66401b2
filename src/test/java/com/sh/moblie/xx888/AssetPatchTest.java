package com.sh.moblie.xx888;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.zip.ZipFile;

import my.alvinex.moyu.def.PatchPaths;
import my.alvinex.moyu.update.UpdateBootstrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A newer asset version unpacks the asset patch over the original resources, merges them
 * into the patch APK, records it and adds the APK to the asset paths.
 */
@RunWith(RobolectricTestRunner.class)
public class AssetPatchTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void assetPatchIsMergedIntoThePatchApkAndAdded() throws Exception {
        AppStart person = new AppStart();
        person.serve(AppStart.folder("asset", folder.getRoot()));
        assertTrue(person.launch() instanceof MainActivity);
        Context app = RuntimeEnvironment.getApplication();
        ZipFile merged = new ZipFile(PatchPaths.getAssetPatchApkPath(app));
        assertTrue(merged.getEntry("assets/bin/Data/hot.txt") != null && merged.getEntry("assets/bin/") != null);
        assertEquals("1.0.9.266", UpdateBootstrap.versionManager.assetsInfo.version);
        assertEquals("hot resource", new java.util.Scanner(app.getAssets().open("bin/Data/hot.txt")).nextLine());
    }
}
