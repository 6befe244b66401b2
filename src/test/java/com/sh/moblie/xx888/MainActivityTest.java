/*
 * Calls MainActivity's game-facing methods directly on an activity built without the launch flow.
 * Their effects are checked through logs: SDK calls under the XxAPI tag and Unity messages under
 * UnityPlayer. last() reads a tag's newest message, and await() idles the main looper until an
 * asynchronous result arrives. Further tests cover the clipboard, file copy, voice permission,
 * download with a fallback address, the splash view and finishing.
 */
package com.sh.moblie.xx888;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.Permission;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.UpdateServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the game calls on MainActivity, as the app builds it, and what reaches the
 * SDK stand-in and Unity.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    MainActivity game;

    @Before
    public void start() {
        // Each test gets a fresh MainActivity taken through setup(); neither a server nor
        // FirstActivity is involved.
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static String last(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        // Returns "" when the tag has no logs, so callers can use startsWith without a null check.
        return logs.isEmpty() ? "" : logs.get(logs.size() - 1).msg;
    }

    /** Idles the main looper until Unity gets the given message. */
    static void await(String unity) throws Exception {
        // Up to 500 rounds of a 10 ms sleep and an idle, about five seconds, give background work
        // time to post its result. On timeout the assertion prints the last message.
        for (int i = 0; i < 500 && !last("UnityPlayer").startsWith("(Android_Callback)." + unity); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(last("UnityPlayer"), last("UnityPlayer").startsWith("(Android_Callback)." + unity));
    }

    @Test
    public void payHandsTheOrderToTheSdk() throws Exception {
        game.pay("{\"extension\":\"order-7\",\"price\":\"6.5\",\"productId\":\"p6\",\"productName\":\"gems\","
                + "\"productDesc\":\"60 gems\",\"roleId\":\"r1\",\"roleLevel\":\"12\",\"roleName\":\"hero\","
                + "\"serverId\":\"s1\",\"serverName\":\"one\",\"vip\":\"3\"}");
        // The SDK logs "pay " followed by the order JSON. Its fields come through as sent, with
        // price reading as 6.5 and roleLevel as 12.
        JSONObject order = new JSONObject(last("XxAPI").substring("pay ".length()));
        assertEquals(6.5, order.getDouble("price"), 0);
        assertEquals(12, order.getInt("roleLevel"));
        assertEquals("order-7", order.getString("extension"));
        assertEquals("p6", order.getString("productId"));
        assertEquals("s1", order.getString("serverId"));
        // unpaid: nothing reaches the game
        assertEquals("(Android_Callback).GetChannelId(0)", last("UnityPlayer"));
    }

    @Test
    public void submitExtendDataKeepsDataTypeFromOneToSix() throws Exception {
        // Pairs of sent and expected dataType: 1 and 6 are kept, 0 stays 0, and 7, which is
        // outside 1 to 6, becomes 0.
        int[][] sentAndKept = {{1, 1}, {6, 6}, {0, 0}, {7, 0}};
        for (int[] dataType : sentAndKept) {
            game.submitExtendData("{\"dataType\":" + dataType[0] + ",\"serverId\":9,\"roleName\":\"hero\","
                    + "\"roleId\":\"r1\",\"moneyNum\":50,\"power\":1234}");
            JSONObject data = new JSONObject(last("XxAPI").substring("submitExtendData ".length()));
            assertEquals(dataType[1], data.getInt("dataType"));
            // Keys are renamed on the way, serverId to serverID and roleId to roleID, and numbers
            // reach the SDK as strings, so 9 becomes "9".
            assertEquals("9", data.getString("serverID"));
            assertEquals("50", data.getString("moneyNum"));
            assertEquals("r1", data.getString("roleID"));
        }
    }

    @Test
    public void copyToClipBoardCopiesAndLeavesItForEmptyText() {
        // "clipboard" is the value of Context.CLIPBOARD_SERVICE.
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService("clipboard");
        game.copyToClipBoard("code-123");
        assertEquals("code-123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("文本成功复制到粘贴板", ShadowToast.getTextOfLatestToast());
        // Empty text copies nothing, so the previous clip stays.
        game.copyToClipBoard("");
        assertEquals("code-123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void copyFileReportsProgressAndSizeOrZero() throws Exception {
        File source = folder.newFile("save.dat");
        // Writes 20000 zero bytes. The target's folder doesn't exist yet, so the length check
        // below also proves the copy created it.
        Files.write(source.toPath(), new byte[20000]);
        File target = new File(folder.getRoot(), "moved/save.dat");
        game.copyFile("{\"SourcePath\":\"" + source + "\",\"TargetPath\":\"" + target + "\"}");
        // The completion message arrives asynchronously, so the looper is idled until it shows up.
        await("CopyFileComplete");
        assertEquals("(Android_Callback).CopyFileComplete(20000)", last("UnityPlayer"));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("UnityPlayer");
        // Just before completion, progress is reported as 100.0.
        assertEquals("(Android_Callback).OnMovingFile(100.0)", logs.get(logs.size() - 2).msg);
        assertEquals(20000, target.length());

        // A missing source reports a size of 0. await matches the full "(0)", which the earlier
        // "(20000)" message does not, so it waits for the new message.
        game.copyFile("{\"SourcePath\":\"" + new File(folder.getRoot(), "none") + "\",\"TargetPath\":\"" + target + "\"}");
        await("CopyFileComplete(0)");
    }

    @Test
    public void voicePermissionIsAskedAndTheAnswerReachesUnity() {
        // With false, the check only reports that the permission is missing and requests nothing.
        assertFalse(game.checkVoicePermission(false));
        assertEquals(null, shadowOf(game).getLastRequestedPermission());
        assertFalse(game.checkVoicePermission(true));
        assertEquals(321, shadowOf(game).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, shadowOf(game).getLastRequestedPermission().requestedPermissions);
        // The answer to request 321 goes back to Unity: a granted result gives 0, and an empty
        // result gives -1.
        game.onRequestPermissionsResult(321, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{0});
        assertEquals("(Android_Callback).OnVoicePermesionSuc(0)", last("UnityPlayer"));
        game.onRequestPermissionsResult(321, new String[0], new int[0]);
        assertEquals("(Android_Callback).OnVoicePermesionSuc(-1)", last("UnityPlayer"));
        // Once the permission is granted at the application level, the check passes without a
        // request.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(game.checkVoicePermission(true));
    }

    @Test
    public void updateClickDownloadsFromTheFallbackAndStartsTheInstaller() throws Exception {
        // A valid zip with one 30000-byte entry, served from the temporary folder as game.apk.
        File apk = folder.newFile("game.apk");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
        zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
        zip.write(new byte[30000]);
        zip.close();
        UpdateServer server = new UpdateServer(folder.getRoot());
        String url = "http://127.0.0.1:" + server.getPort() + "/";
        // The first address is missing on the server, so the download can only succeed through the
        // second.
        game.onUpdateClick(url + "missing.apk", url + "game.apk");
        Intent installer = null;
        // The download progresses while the loop sleeps and idles. The installer intent is looked
        // for on the application for up to 500 rounds.
        for (int i = 0; i < 500 && installer == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        server.stop();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals("(Android_Callback).DownLoading(100.0)", last("UnityPlayer"));
    }

    @Test
    public void splashFadesInOverTheUnityViewAndIsTakenOff() {
        // Only create() runs, so the splash is still in place inside the UnityPlayer.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        ViewGroup unityView = (ViewGroup) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(unityView instanceof UnityPlayer);
        // The splash is the UnityPlayer's first child. Its animation is a set starting with an
        // alpha fade and lasting 2000 ms.
        Animation fade = unityView.getChildAt(0).getAnimation();
        assertTrue(((AnimationSet) fade).getAnimations().get(0) instanceof AlphaAnimation);
        assertEquals(2000, fade.getDuration());
        // After the rest of the lifecycle the splash has been removed, leaving the UnityPlayer
        // with no children.
        controller.start().resume().visible();
        assertEquals(0, unityView.getChildCount());
    }

    @Test
    public void finishGameFinishesAndExits() {
        final int[] exitStatus = {-1};
        // checkPermission does nothing, so every other check is allowed, including removing this
        // manager in the finally. checkExit records the status and throws, so System.exit cannot
        // end the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit");
            }
        });
        try {
            game.finishGame();
        } finally {
            // Removed in the finally, so later tests run without this manager.
            System.setSecurityManager(null);
        }
        assertTrue(game.isFinishing());
        // A 0 here shows exit was requested with status 0; the starting -1 would mean exit was
        // never called.
        assertEquals(0, exitStatus[0]);
    }
}
