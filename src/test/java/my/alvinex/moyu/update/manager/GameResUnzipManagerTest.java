package my.alvinex.moyu.update.manager;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import my.alvinex.moyu.data.version.ApkVersionManager;
import my.alvinex.moyu.update.HotUpdateMgr;
import my.alvinex.moyu.update.manager.locator.ComponentLocator;
import my.alvinex.moyu.utility.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * An archive that fails to unzip three times shows its error once and waits for the retry.
 */
@RunWith(RobolectricTestRunner.class)
public class GameResUnzipManagerTest {
    @Test
    public void thirdFailureShowsError8001AndUnzippingStops() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<Integer> errors = updateErrors();
        ApkVersionManager versions = new ApkVersionManager(app);
        versions.loadVersion();
        HotUpdateMgr.getInstance().apkVersionManager = versions;
        // a file where the archives' folder goes: no entry can be written
        File blocker = new File(AppUtils.getFilesDirPath(app), "assets");
        blocker.getParentFile().mkdirs();
        blocker.createNewFile();
        GameResUnzipManager manager = ComponentLocator.get(GameResUnzipManager.class);
        manager.init(app);
        manager.startUnzip(false);
        waitForError(errors);
        assertEquals(Collections.singletonList(8001), errors);
    }

    /** The error codes the update flow shows from now on. */
    static List<Integer> updateErrors() {
        final List<Integer> errors = new ArrayList<>();
        HotUpdateMgr.mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == 100) {
                    errors.add(message.arg1);
                }
            }
        };
        return errors;
    }

    /** Waits for the first error, then a second more for any that follow. */
    static void waitForError(List<Integer> errors) throws InterruptedException {
        for (int i = 0; i < 100 && errors.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
