/*
 * Points ApkInstaller at a local UpdateServer that serves the temporary folder, then checks the
 * error code it reports for a bad download. installAndWaitForError swaps in a main-looper handler
 * that collects error codes and starts the install. It polls until a code arrives and also
 * requires the update state to end as apkInstallFailed.
 */
package my.alvinex.moyu.update.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import my.alvinex.moyu.def.UpdateConfig;
import my.alvinex.moyu.define.CSUpdateState;
import my.alvinex.moyu.update.HotUpdateMgr;
import my.alvinex.moyu.update.manager.locator.ComponentLocator;
import standin.UpdateServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The downloaded APK's check: a missing file gives 7001, a file that is no APK 7002.
 */
@RunWith(RobolectricTestRunner.class)
public class ApkInstallerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Error codes taken from messages whose what is 100, in arrival order; the first is returned.
     */
    final List<Integer> errors = new ArrayList<>();

    int installAndWaitForError(String file) throws Exception {
        // Replacing HotUpdateMgr's static handler captures the messages the installer sends; each
        // carries its code in arg1.
        HotUpdateMgr.mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == 100) {
                    errors.add(message.arg1);
                }
            }
        };
        UpdateServer server = new UpdateServer(folder.getRoot());
        ApkInstaller installer = ComponentLocator.get(ApkInstaller.class);
        installer.init(Robolectric.setupActivity(Activity.class));
        installer.install("http://127.0.0.1:" + server.getPort() + "/" + file + "#1.1.0");
        // Polls up to 100 times with 50 ms sleeps, idling the main looper each pass so posted
        // messages reach the handler; errors.get(0) then fails if none came.
        for (int i = 0; i < 100 && errors.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.stop();
        assertEquals(CSUpdateState.UpdateState.apkInstallFailed, UpdateConfig.updateState);
        return errors.get(0);
    }

    @Test
    public void missingApkIsReportedAs7001() throws Exception {
        assertEquals(7001, installAndWaitForError("missing.apk"));
    }

    @Test
    public void archiveWithoutManifestIsReportedAs7002() throws Exception {
        // A zip with a single text entry and no manifest downloads fine but is not a valid APK.
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(folder.getRoot(), "plain.apk")));
        out.putNextEntry(new ZipEntry("readme.txt"));
        out.close();
        assertEquals(7002, installAndWaitForError("plain.apk"));
    }
}
