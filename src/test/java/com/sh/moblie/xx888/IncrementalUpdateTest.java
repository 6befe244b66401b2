/*
 * Serves a hotapk-kind folder with installs allowed and checks the recorded screens for both unzip
 * stages. It also checks that the local config counted two unzips and that the installer was asked
 * for the ABI's hot APK.
 */
package com.sh.moblie.xx888;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import my.alvinex.moyu.def.UpdateConfig;
import my.alvinex.moyu.update.HotUpdateMgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A differing hot APK version unzips the game resources in two stages, checks the necessary
 * resources, then hands the hot APK to the installer.
 */
@RunWith(RobolectricTestRunner.class)
public class IncrementalUpdateTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void gameResourcesUnzipBeforeTheHotApkIsInstalled() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        AppStart person = new AppStart();
        person.serve(AppStart.folder("hotapk", folder.getRoot()));
        person.launch();
        // Joining all screens lets the checks find texts that were shown only briefly between
        // steps.
        String screens = String.join("", person.screens);
        assertTrue(screens.contains("正在解压游戏资源(1/2)") && screens.contains("正在解压游戏资源(2/2)"));
        // unzipCount matches the two stages that were shown.
        assertEquals(2, HotUpdateMgr.getInstance().apkVersionManager.localConfig.unzipCount);
        assertTrue(person.asked.intent.getData().getPath().endsWith("hotApk_" + UpdateConfig.cpuAbi + ".apk"));
    }
}
