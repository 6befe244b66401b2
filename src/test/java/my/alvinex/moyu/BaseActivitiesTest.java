/*
 * Exercises SplashActivityBase and FirstActivityBase through small subclasses declared here. The
 * splash subclass shows the loading layout and asks for Game after 3000 ms, and the test advances
 * the main looper by that delay. The launcher test checks the full-screen flags after focus. It
 * also checks that destroying the activity ends a running installer download thread.
 */
package my.alvinex.moyu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.example.commonlib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import my.alvinex.moyu.update.manager.ApkInstaller;
import my.alvinex.moyu.update.manager.locator.ComponentLocator;
import my.alvinex.moyu.utility.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The base activities as other code extends them.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivitiesTest {
    /**
     * Calls startSplash from onCreate with the loading layout, the activity to open next and the
     * delay that the test then idles through.
     */
    public static class Splash extends SplashActivityBase {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            startSplash(this, R.layout.loadingwnd, Game.class, 3000);
        }
    }

    /**
     * Empty target activity; only its class name is checked.
     */
    public static class Game extends Activity {
    }

    /**
     * Adds nothing, so only FirstActivityBase's own behaviour is tested.
     */
    public static class Launcher extends FirstActivityBase {
    }

    @Test
    public void splashShowsItsLayoutThenStartsTheGameAndFinishes() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertNotNull(splash.findViewById(R.id.FirstActivityWnd));
        // Nothing starts before the delay has passed.
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Advancing the looper clock by 3000 ms runs the delayed start.
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertEquals(Game.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void firstActivityGoesFullScreenOnFocusAndReleasesTheInstaller() throws Exception {
        ActivityController<Launcher> launcher = Robolectric.buildActivity(Launcher.class).setup();
        launcher.windowFocusChanged(true);
        int flags = launcher.get().getWindow().getDecorView().getSystemUiVisibility();
        // Masking keeps only the two flags under test, so other flags the base may set don't
        // affect the check.
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION,
                flags & (View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));

        // A thread that sleeps 60 s; it ends early only if interrupted.
        Thread download = new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(60000);
                } catch (InterruptedException e) {
                }
            }
        };
        download.start();
        ApkInstaller installer = ComponentLocator.get(ApkInstaller.class);
        // Put into the installer's private downloadThread field by reflection, so the activity's
        // teardown finds a running thread.
        AppUtils.findFieldOf(installer, "downloadThread").set(installer, download);
        launcher.pause().stop().destroy();
        // Waits at most 2 s; the thread can only have ended this soon if teardown interrupted it.
        download.join(2000);
        assertFalse(download.isAlive());
    }
}
