package com.sh.moblie.xx888;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import my.alvinex.moyu.def.UpdateConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J8: above API 28 a newer dex is not patched in place; it comes through the hot APK instead.
 */
@RunWith(RobolectricTestRunner.class)
public class DexPatchTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void newerDexGoesThroughTheHotApkAboveApi28() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        AppStart person = new AppStart();
        person.serve(AppStart.folder("dex", folder.getRoot()));
        person.launch();
        assertTrue(person.asked.intent.getData().getPath().endsWith("hotApk_" + UpdateConfig.apkPath + ".apk"));
    }
}
