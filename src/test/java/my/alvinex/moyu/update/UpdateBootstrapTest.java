/*
 * Checks what the app's start has done by the time a Robolectric test runs. The chosen ABI is in
 * UpdateConfig.cpuAbi. The version records are written to WBVersion.txt in the version_folder
 * directory. The real application has been created through UpdateBootstrap. The second test checks
 * that a saved record is what a newly built VBVersionManager reads.
 */
package my.alvinex.moyu.update;

import android.app.Application;
import android.os.Build;

import com.sh.moblie.xx888.MYApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import my.alvinex.moyu.data.version.VBVersionManager;
import my.alvinex.moyu.def.UpdateConfig;
import my.alvinex.moyu.utility.FileUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The app's start chooses the ABI, writes the version records and runs the real application.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateBootstrapTest {
    @Test
    public void bootChoosesAbiWritesRecordsAndRunsRealApplication() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The expected ABI is the device's first supported one, except that x86_64 maps to x86.
        String abi = Build.SUPPORTED_ABIS[0].equals("x86_64") ? "x86" : Build.SUPPORTED_ABIS[0];
        assertEquals(abi, UpdateConfig.cpuAbi);

        JSONObject records = FileUtils.readJsonFile(new File(app.getDir("version_folder", 0), "WBVersion.txt"));
        // Each record is a JSON string of its own holding the installed version, so each is parsed
        // again.
        for (String name : new String[]{"AssetsVersionInfo", "DexVersionInfo", "LibSoVersionInfo"}) {
            assertEquals("1.0.9.265", new JSONObject(records.getString(name)).getString("version"));
        }

        assertTrue(UpdateBootstrap.getApplication() instanceof MYApplication);
        assertEquals(app.getPackageName(), UpdateBootstrap.getApplication().getPackageName());
        boolean created = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The real application's onCreate is seen only through its log line.
            created |= item.msg.startsWith("MYApplication onCreate");
        }
        assertTrue(created);
    }

    @Test
    public void savedRecordsOutliveTheManagersConstruction() {
        UpdateBootstrap.versionManager.dexInfo.setVersion("1.0.9.300");
        UpdateBootstrap.versionManager.saveLocalConfig();
        assertEquals("1.0.9.300", new VBVersionManager(RuntimeEnvironment.getApplication()).dexInfo.version);
    }
}
