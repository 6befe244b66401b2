/*
 * Launches the app with the "specialres" server setup on a first run and checks both stages. The
 * resources shipped in the APK must be unzipped and the server's newer set downloaded, both into
 * SpecialRes in the files directory. The local config must then hold the newer version.
 */
package com.sh.moblie.xx888;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import my.alvinex.moyu.update.HotUpdateMgr;
import my.alvinex.moyu.utility.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The necessary resources unzip from the APK on a first run, then a newer server version
 * downloads, unpacks and is recorded.
 */
@RunWith(RobolectricTestRunner.class)
public class SpecialResUpdateTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void necessaryResourcesUnzipThenANewerOneDownloads() throws Exception {
        AppStart person = new AppStart();
        person.serve(AppStart.folder("specialres", folder.getRoot()));
        assertTrue(person.launch() instanceof MainActivity);
        File files = new File(AppUtils.getFilesDirPath(RuntimeEnvironment.getApplication()));
        // necessary.txt shows the unzip from the APK ran and newer.txt shows the download ran;
        // both must be present at once.
        assertTrue(new File(files, "SpecialRes/necessary.txt").isFile() && new File(files, "SpecialRes/newer.txt").isFile());
        // The recorded version must be the server's, not the one the APK shipped with.
        assertEquals("1.0.9.266", HotUpdateMgr.getInstance().apkVersionManager.localConfig.specialResVersion);
    }
}
