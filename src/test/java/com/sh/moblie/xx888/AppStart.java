/*
 * Drives the app's launch from start to finish in Robolectric, acting as a person would. serve()
 * starts an UpdateServer over a folder, and launch() builds FirstActivity and hands control to
 * drive(). drive() steps the main looper and answers dialogs, permission requests and buttons
 * until MainActivity starts, another activity is asked for, or an error window stays up. show()
 * runs after each step and records every distinct screen in screens. folder() builds a server
 * folder for one update kind. The update tests reuse serve, launch, drive, find and isShown, then
 * read the fields to check where the run ended.
 */
package com.sh.moblie.xx888;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import my.alvinex.moyu.def.UpdateConfig;
import my.alvinex.moyu.update.UpdateBootstrap;
import standin.UpdateServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: serves the update folder (-Dserver.dir, else the stand-in's default folder),
 * points the update address at it through the JVM's proxy setting, boots the app from its
 * manifest and does what a person would, printing each screen and saving it under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    UpdateServer server;
    /**
     * The activity being driven: FirstActivity after launch(), then the MainActivity that drive()
     * builds. find, tap and show all look inside it.
     */
    Activity activity;
    /**
     * Signature of the last printed screen, made of the activity name and its texts. show() prints
     * only when a new signature differs, so repeats are dropped.
     */
    String lastScreen = "";
    /**
     * Every distinct screen in order. Tests join these to search for a message seen at any point
     * of the run.
     */
    List<String> screens = new ArrayList<>();
    /**
     * Kept so tests can pause and resume FirstActivity after drive() has returned.
     */
    ActivityController<FirstActivity> launcher;
    /**
     * The pending activity-for-result request, read on each pass of drive() without removing it.
     * Tests read its request code and its intent, such as the installer intent.
     */
    ShadowActivity.IntentForResult asked;
    /**
     * Count of saved pictures, used as the two-digit prefix of each file name so the files sort in
     * order.
     */
    int shots = 0;
    /**
     * The permission request already answered, so the same request is not granted twice.
     */
    ShadowActivity.PermissionsRequest granted;
    /**
     * The dialog whose positive button was already pressed. This keeps drive() from pressing the
     * same dialog again while it is still the latest one showing.
     */
    Dialog tapped;
    /**
     * The last button tap() pressed. It is not pressed again until it has been hidden, which
     * clears this field.
     */
    View tappedButton;

    @Test
    public void start() throws Exception {
        // server.dir picks the folder to serve. When update.kind is set, a fresh temporary folder
        // made by folder() replaces it; for example, -Dupdate.kind=so serves a lib patch.
        File folder = new File(System.getProperty("server.dir", "stubs/standin/update-server"));
        if (System.getProperty("update.kind") != null) {
            folder = folder(System.getProperty("update.kind"), Files.createTempDirectory("update-server").toFile());
        }
        // A separate instance carries the run's state, so its fields, not this one's, describe
        // where the launch ended.
        AppStart person = new AppStart();
        person.serve(folder);
        person.launch();
        System.out.println("[start] ended on " + person.activity.getClass().getSimpleName());
    }

    /**
     * Makes an update-server folder whose version file asks for one kind of update: apk, hotapk,
     * so, asset, dex, unzip, specialres or large. The archives it serves are made here; for the
     * kinds that unpack the installed APK, the APK's place is set to one made here too.
     */
    static File folder(String kind, File dir) throws Exception {
        // The base entry; org.json accepts the unquoted keys and the single quotes. The kinds
        // below overwrite or add keys on it. resUrl and md5map name the host whose requests
        // serve() sends to the UpdateServer.
        JSONObject entry = new JSONObject("{version:default,newVersion:'1.0.9',hotapk_version:'1.0.9',isOpenAndroidUpdate:'1',"
                + "resUrl:'http://update.example:83/res/',md5map:'http://update.example:83/android_app/md5map.json'}");
        File res = new File(dir, "res");
        // Hot APK and lib archive names carry this ABI, so they match the ABI in UpdateConfig.
        String abi = UpdateConfig.cpuAbi;
        if (kind.equals("apk")) {
            entry.put("newVersion", "1.1.0").put("newApk", "game.apk");
            zip(new File(res, "game.apk"), "AndroidManifest.xml", "new version");
        } else if (kind.equals("hotapk") || kind.equals("dex")) {
            // dex raises only dex_version, to 1.0.9.266. hotapk raises hotapk_version from the
            // base 1.0.9 to 1.0.10. Both kinds serve the same hot APK archive.
            entry.put(kind.equals("dex") ? "dex_version" : "hotapk_version", kind.equals("dex") ? "1.0.9.266" : "1.0.10");
            zip(new File(res, "hotApk_" + abi + ".apk"), "AndroidManifest.xml", "hot apk");
        } else if (kind.equals("so") || kind.equals("large")) {
            entry.put("libVersion", "1.0.9.266").put("androidAssestVersion", "1.0.9.265");
            // large fills 11 << 20 = 11534336 characters of 'a', which is 11 MiB. zip() stores it
            // without compression, so the archive stays just over 11 MiB, and LargeUpdateTest
            // expects it shown as 11.00MB. so uses only 16 characters.
            char[] big = new char[kind.equals("large") ? 11 << 20 : 16];
            java.util.Arrays.fill(big, 'a');
            zip(new File(res, "hotLib_" + abi + ".zip"), "libgame.so", new String(big));
        } else if (kind.equals("asset") || kind.equals("unzip")) {
            // unzip shares the asset archive but sets isOpenAndroidUpdate to 0 instead of 1.
            entry.put("androidAssestVersion", "1.0.9.266").put("isOpenAndroidUpdate", kind.equals("asset") ? "1" : "0");
            zip(new File(res, "hotRes.zip"), "assets/bin/Data/hot.txt", "hot resource");
            File apk = new File(dir, "installed/base.apk");
            // The installed APK holds three entries: a manifest, one original resource under
            // assets/bin/Data, and assets/First.zip. The static UpdateBootstrap.sourceDir keeps
            // this path after folder() returns.
            zip(apk, "AndroidManifest.xml", "installed", "assets/bin/Data/base.txt", "original resource", "assets/First.zip", "packed");
            UpdateBootstrap.sourceDir = apk.getPath();
        } else if (kind.equals("specialres")) {
            entry.put("specialResVersion", "1.0.9.266");
            zip(new File(res, "SpecialRes.zip"), "SpecialRes/newer.txt", "newer necessary resources");
        }
        JSONObject sizes = new JSONObject();
        // md5map.json maps each served archive's name to its byte length as a string. An unknown
        // kind makes no res folder and leaves the map empty.
        for (File file : res.exists() ? res.listFiles() : new File[0]) {
            sizes.put(file.getName(), String.valueOf(file.length()));
        }
        write(new File(dir, "android_app/md5map.json"), sizes.toString());
        // The version file holds a VersionList with this one entry.
        write(new File(dir, "android_app/app_888.json"), new JSONObject().put("VersionList", new JSONArray().put(entry)).toString());
        return dir;
    }

    /**
     * namesAndTexts alternates entry name and entry text, so it needs an even count; an odd count
     * reads past the end of the array. Level 0 stores the data uncompressed, so archive lengths
     * follow the text lengths.
     */
    static void zip(File file, String... namesAndTexts) throws Exception {
        file.getParentFile().mkdirs();
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
        out.setLevel(0);
        for (int i = 0; i < namesAndTexts.length; i += 2) {
            out.putNextEntry(new ZipEntry(namesAndTexts[i]));
            out.write(namesAndTexts[i + 1].getBytes("UTF-8"));
        }
        out.close();
    }

    /**
     * Creates any missing parent folders and replaces an existing file.
     */
    static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    void serve(File folder) throws Exception {
        // External storage is marked mounted before the server starts, so the app finds a mounted
        // volume during launch.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = new UpdateServer(folder);
        // Called before launch(), so the app's first version request already reaches this server.
        server.useAsProxy();
    }

    Activity launch() throws Exception {
        // setup() takes FirstActivity through create, start, resume and visible.
        launcher = Robolectric.buildActivity(FirstActivity.class).setup();
        activity = launcher.get();
        return drive();
    }

    /**
     * Agrees, grants, taps Update and "later" as they show, and starts the activity the app asks
     * for; returns once MainActivity shows, another app is asked for, or an error window stays.
     */
    Activity drive() throws Exception {
        // Counts passes in a row with the error window up; any pass without the window resets it
        // to 0.
        int errorShown = 0;
        // Wall-clock limit of 120 s. Each pass acts on at most one dialog, permission request or
        // tap before looping again.
        for (long end = System.currentTimeMillis() + 120000; System.currentTimeMillis() < end; ) {
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            // When nothing is due now, the loop steps through tasks due within the next 100 ms of
            // the looper's clock; otherwise it runs the due task at once.
            if (looper.isIdle()) {
                // The next 100 ms one task at a time, so each screen a task leaves is seen.
                long until = SystemClock.uptimeMillis() + 100;
                // A zero Duration means no task is scheduled, which ends the inner loop.
                while (!looper.getNextScheduledTaskTime().isZero() && looper.getNextScheduledTaskTime().toMillis() <= until) {
                    looper.runOneTask();
                    show();
                }
                // Then moves the clock the rest of the way to until, never by a negative amount,
                // so delayed tasks and timers advance about 100 ms per pass.
                looper.idleFor(Duration.ofMillis(Math.max(0, until - SystemClock.uptimeMillis())));
                // The real sleep gives background threads, such as downloads from the server, time
                // to post their results.
                Thread.sleep(10);
            } else {
                looper.runOneTask();
            }
            // The screen is recorded before anything on it is acted on.
            show();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Presses the positive button of a newly shown AlertDialog once, and only before
            // MainActivity is reached. continue starts the next pass, so the click's effects run
            // before anything else is handled.
            if (dialog instanceof AlertDialog && dialog.isShowing() && dialog != tapped
                    && ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE) != null
                    && !(activity instanceof MainActivity)) {
                System.out.println("[start] tap " + ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).getText());
                tapped = dialog;
                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                continue;
            }
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            // Each new request is granted once at the application level and answered as granted:
            // the zero-filled grants array means PERMISSION_GRANTED for every permission.
            if (request != null && request != granted) {
                granted = request;
                shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
                int[] grants = new int[request.requestedPermissions.length];
                System.out.println("[start] grant " + java.util.Arrays.toString(request.requestedPermissions));
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grants);
                continue;
            }
            // At most one of these is pressed per pass, and btnupdate is checked first.
            if (tap("btnupdate") || tap("btnrestartlater")) {
                continue;
            }
            // The for-result request is read without removing it, and asked is overwritten on
            // every pass that gets this far.
            asked = shadowOf(activity).peekNextStartedActivityForResult();
            // getNextStartedActivity removes the intent it returns, so each started intent is
            // handled on one pass only.
            Intent next = shadowOf(activity).getNextStartedActivity();
            // A permission request also appears as a started intent with this action; it is
            // skipped because the permission branch above answers it.
            if (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
                continue;
            }
            // A start of MainActivity is carried out by building that activity with the app's own
            // intent. Half a second of idling lets its first screen settle before it is shown and
            // returned.
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(MainActivity.class.getName())) {
                activity = Robolectric.buildActivity(MainActivity.class, next).setup().get();
                ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
                show();
                return activity;
            } else if (next != null) {
                System.out.println("[start] the app asks for " + next);
                return activity;
            }
            // Returns only after the error window has stayed up for 31 passes in a row, so a brief
            // flash of it doesn't end the drive.
            errorShown = isShown("errorTipWnd") ? errorShown + 1 : 0;
            if (errorShown > 30) {
                return activity;
            }
        }
        throw new IllegalStateException("the app neither reached the game nor stopped on an error");
    }

    View find(String name) {
        // getIdentifier yields 0 for a name with no id in the app's package, and that gives null
        // instead of a lookup of id 0.
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        return id == 0 ? null : activity.findViewById(id);
    }

    boolean isShown(String name) {
        View view = find(name);
        // View.isShown is true only if the view and all its ancestors are visible and it is
        // attached to a window.
        return view != null && view.isShown();
    }

    boolean tap(String name) {
        // A button is pressed once per showing: while it stays shown and equals tappedButton it is
        // skipped. Once it is hidden, tappedButton is cleared so a later showing can be pressed
        // again.
        if (!isShown(name) || find(name) == tappedButton) {
            if (find(name) == tappedButton && !isShown(name)) {
                tappedButton = null;
            }
            return false;
        }
        tappedButton = find(name);
        // The cast to TextView reads the label, since buttons are TextViews.
        System.out.println("[start] tap " + ((TextView) find(name)).getText());
        find(name).performClick();
        return true;
    }

    /**
     * Prints the visible text of the screen and its dialog, and saves a picture, when it changes.
     */
    void show() throws Exception {
        // Texts come from the activity's window first, then from the latest dialog if it is
        // showing.
        List<String> texts = new ArrayList<>();
        View root = activity.getWindow().getDecorView();
        collect(root, texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        // Gives a signature such as "FirstActivity [OK, #bar]"; an identical signature means
        // nothing visible changed.
        String screen = activity.getClass().getSimpleName() + " " + texts;
        if (screen.equals(lastScreen)) {
            return;
        }
        lastScreen = screen;
        screens.add(screen);
        System.out.println("[screen] " + screen);
        // A window not yet laid out gets no picture, though its text is still printed.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            root.draw(canvas);
            if (dialog != null && dialog.isShowing()) {
                View dialogView = dialog.getWindow().getDecorView();
                // The dialog is drawn centred over the activity. With a 1080x1920 window and an
                // 800x400 dialog, the canvas shifts by (140, 760).
                canvas.translate((root.getWidth() - dialogView.getWidth()) / 2f, (root.getHeight() - dialogView.getHeight()) / 2f);
                dialogView.draw(canvas);
            }
            // shots increments first, so the first file is target/screens/01-FirstActivity.png.
            // Only saved pictures are counted.
            File file = new File("target/screens/" + String.format("%02d", ++shots) + "-" + activity.getClass().getSimpleName() + ".png");
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        }
    }

    static void collect(View view, List<String> texts) {
        // A hidden view hides its whole subtree, so the method returns before visiting its
        // children.
        if (!view.isShown()) {
            return;
        }
        // Non-empty text is listed as it is. Other views, including empty TextViews, are listed as
        // #name, but only for app resource ids.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view.getId() > 0 && view.getId() >>> 24 == 0x7f) {
            texts.add("#" + view.getResources().getResourceEntryName(view.getId()));
        }
        // Children are visited in order, so the texts follow the view tree depth first.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
