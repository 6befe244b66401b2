/*
 * Robolectric tests that drive the update classes directly. Two of them swap the static
 * HotUpdateMgr.mHandler for a main-looper handler that records each message, then run the looper
 * to deliver what the update code posted. The md5 test serves a map file from the temporary folder
 * through a local UpdateServer and polls until the map takes effect.
 */
package my.alvinex.moyu.utility;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import my.alvinex.moyu.codec.ConfigCodec;
import my.alvinex.moyu.data.version.ApkVersionManager;
import my.alvinex.moyu.def.UpdateConfig;
import my.alvinex.moyu.update.HotUpdateMgr;
import standin.UpdateServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the launch-time update decides by: version order, the version entry picked, the md5
 * size check and the server files' decoding.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateRulesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void compareVersionsPadsWithZerosAndOrdersEmptyVersions() {
        // Parts compare one by one as numbers, with missing parts counting as zero: 9 against 10
        // gives -1, where text order would put 9 after 10.
        assertEquals(0, AppUtils.compareVersions("1.0.9", "1.0.9.0"));
        assertEquals(-1, AppUtils.compareVersions("1.0.9.265", "1.0.10"));
        assertEquals(1, AppUtils.compareVersions("1.2", "1.1.9"));
        // An empty version orders below 1.0 from either side of the call.
        assertEquals(-1, AppUtils.compareVersions("", "1.0"));
        assertEquals(1, AppUtils.compareVersions("1.0", ""));
    }

    @Test
    public void selectVersionConfigTakesTheExactVersionElseDefaultElseNone() throws Exception {
        ApkVersionManager manager = new ApkVersionManager(RuntimeEnvironment.getApplication());
        // org.json accepts unquoted keys and single quotes. The exact entry wins over default even
        // though it is listed after it, and with neither entry the result is null.
        JSONArray list = new JSONArray("[{version:'default',newVersion:'d'},{version:'1.0.9.265',newVersion:'x'}]");
        assertEquals("x", manager.selectVersionConfig("1.0.9.265", list).getString("newVersion"));
        assertEquals("d", manager.selectVersionConfig("2.0", list).getString("newVersion"));
        assertNull(manager.selectVersionConfig("2.0", new JSONArray("[{version:'1.0'}]")));
    }

    @Test
    public void versionFileWithoutThisVersionOrDefaultIsError1002() throws Exception {
        final List<Integer> messages = new ArrayList<>();
        // Messages with what 100 are recorded by the error code in arg1, and all others by what.
        HotUpdateMgr.mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                messages.add(message.what == 100 ? message.arg1 : message.what);
            }
        };
        UpdateConfig.loadingShown = true;
        new ApkVersionManager(RuntimeEnvironment.getApplication())
                .parseServerConfig(new ByteArrayInputStream("{VersionList:[{version:'1.0'}]}".getBytes()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(1002, 3), messages);
    }

    @Test
    public void checkFileComparesSizesWithTheMd5MapOnceItIsLoaded() throws Exception {
        ConfigManager config = ConfigManager.getInstance();
        // With no map loaded, any size passes.
        assertTrue(config.checkFile("/res/hotRes.zip", 1));
        // a version entry without md5map: the flow goes on (28) and a later map still loads
        final List<Integer> messages = new ArrayList<>();
        HotUpdateMgr.mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                messages.add(message.what);
            }
        };
        config.setMd5MapUrl(RuntimeEnvironment.getApplication(), "");
        config.startDownload();
        // Poll for about two seconds, 100 times 20 ms, running the main looper each time so a
        // message the download posts can reach the handler.
        for (int i = 0; i < 100 && messages.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList(28), messages);
        assertTrue(config.checkFile("/res/hotRes.zip", 1));
        Files.write(new File(folder.getRoot(), "md5map.json").toPath(), "{\"hotRes.zip\":\"120\"}".getBytes());
        UpdateServer server = new UpdateServer(folder.getRoot());
        config.setMd5MapUrl(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + server.getPort() + "/md5map.json");
        config.startDownload();
        // Size 1 passes only while no map is loaded, so this waits up to 5 seconds, 100 times 50
        // ms, for the served map to take effect.
        for (int i = 0; i < 100 && config.checkFile("/res/hotRes.zip", 1); i++) {
            Thread.sleep(50);
        }
        // Once the map is loaded only the listed size 120 passes; 121, 0 and an unlisted file all
        // fail.
        assertTrue(config.checkFile("/res/hotRes.zip", 120));
        assertFalse(config.checkFile("/res/hotRes.zip", 121));
        assertFalse(config.checkFile("/res/hotRes.zip", 0));
        assertFalse(config.checkFile("/res/unlisted.zip", 120));
        // SpecialRes.zip passes with a size the map does not list, so it is exempt from the check.
        assertTrue(config.checkFile("/res/SpecialRes.zip", 5));
        server.stop();
    }

    @Test
    public void decodeTurnsBase64IntoTextAndLeavesPlainTextAlone() {
        String json = "{\"VersionList\":[]}";
        // Base64.DEFAULT ends its output with a newline, and decode still returns the JSON; plain
        // text comes back unchanged and null stays null.
        assertEquals(json, ConfigCodec.decode(Base64.encodeToString(json.getBytes(), Base64.DEFAULT)));
        assertEquals(json, ConfigCodec.decode(json));
        assertEquals("http://update.example:83/a.json", ConfigCodec.decode("http://update.example:83/a.json"));
        assertNull(ConfigCodec.decode(null));
    }
}
