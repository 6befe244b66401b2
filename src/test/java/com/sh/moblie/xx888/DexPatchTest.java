/*
 * Covers the two paths a newer dex version takes. One test launches against a dex-kind server
 * folder with package installs allowed and checks that the installer was asked for the hot APK.
 * The other seeds an old classes.dex and an original resource, forces SDK_INT to 28 and calls
 * DexUpdater directly. It then expects the dex gone and the resource kept.
 */
package com.sh.moblie.xx888;

import android.content.Context;
import android.os.Build;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import my.alvinex.moyu.def.PatchPaths;
import my.alvinex.moyu.def.UpdateConfig;
import my.alvinex.moyu.update.manager.DexUpdater;
import my.alvinex.moyu.update.manager.locator.ComponentLocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Above API 28 a newer dex is not patched in place; it comes through the hot APK instead. At
 * API 28 and below it replaces the old dex patch.
 */
@RunWith(RobolectricTestRunner.class)
public class DexPatchTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void newerDexGoesThroughTheHotApkAboveApi28() throws Exception {
        // Installs are allowed, so the flow reaches the installer request that asked records.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        AppStart person = new AppStart();
        person.serve(AppStart.folder("dex", folder.getRoot()));
        person.launch();
        assertTrue(person.asked.intent.getData().getPath().endsWith("hotApk_" + UpdateConfig.cpuAbi + ".apk"));
    }

    @Test
    public void newerDexClearsTheOldPatchAndKeepsTheResourcesAtApi28() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File oldDex = new File(PatchPaths.getDexPatchDir(app), "classes.dex");
        File resource = new File(PatchPaths.getOriginalAssetsBinDir(app), "Data/base.txt");
        resource.getParentFile().mkdirs();
        // createNewFile returns false when the file already exists, so this also asserts that both
        // seeds are fresh.
        assertTrue(oldDex.createNewFile() && resource.createNewFile());
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static final field, so it is set by reflection. The finally restores it, so
        // later code sees the real level even if beginUpdate throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            ComponentLocator.get(DexUpdater.class).beginUpdate(null, "1.0.9.266", false);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertFalse(oldDex.exists());
        assertTrue(resource.exists());
    }
}
