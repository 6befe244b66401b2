/*
 * Launches against the default UpdateServer folder and checks the values MainActivity reports.
 * These cover build and ABI facts, app and version names, the served version file, device details
 * and a UUID device id. The battery figure comes from a broadcast, and the memory figures are read
 * from a shadowed ActivityManager.
 */
package com.sh.moblie.xx888;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Locale;
import java.util.UUID;

import static com.sh.moblie.xx888.MainActivityTest.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device and app facts the game reads from MainActivity once the launch has run.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceFactsTest {
    @Test
    public void factsDescribeTheDeviceAndTheLaunch() throws Exception {
        AppStart person = new AppStart();
        person.serve(new File("stubs/standin/update-server"));
        MainActivity game = (MainActivity) person.launch();

        assertEquals(Build.SUPPORTED_ABIS[0], game.getCpuABI());
        // On an x86_64 device the current ABI is reported as x86; any other first ABI is reported
        // unchanged.
        assertEquals(Build.SUPPORTED_ABIS[0].equals("x86_64") ? "x86" : Build.SUPPORTED_ABIS[0], game.getCurABI());
        assertEquals("xx888", game.getAPKName());
        assertEquals("com.sh.moblie.xx888", game.getApplicationName());
        assertEquals("1.0.9.265", game.getVersionCode());
        assertEquals("1.0.9.265", game.getCurAPKVersion());
        assertEquals("1.0.9.265", game.getDefaultPackageName());
        // getServerConfigData returns the version file as served, and its first VersionList entry
        // is the default one.
        assertEquals("default", new JSONObject(game.getServerConfigData()).getJSONArray("VersionList").getJSONObject(0).getString("version"));
        assertEquals("888", game.getPlatformID());
        assertEquals(Locale.getDefault().getLanguage(), game.getSystemLanguage());
        assertEquals(Build.MODEL, game.getSystemModel());
        assertEquals(Build.BRAND, game.getDeviceBrand());
        assertEquals(Build.VERSION.RELEASE, game.getSystemVersion());
        // Parsing into a UUID and printing it back matches only a canonical lower-case UUID
        // string.
        assertEquals(game.getDeviceId_2(), UUID.fromString(game.getDeviceId_2()).toString());
        assertEquals(0, game.isSpecialLoadSkin());
        assertEquals(0, game.checkAssestUnZiping());
        assertEquals("1", game.checkAssestVersion());
        assertEquals(2, game.getCommonLibVersion());
        assertEquals(2, game.getVoiceVersion());

        // The broadcast is delivered when the main looper idles. Level 57 of scale 100 then
        // reaches both getBattery and Unity's ACTION_BATTERY_CHANGED message.
        game.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57).putExtra("scale", 100));
        ShadowLooper.idleMainLooper();
        assertEquals(57, game.getBattery());
        assertEquals("(Android_Callback).ACTION_BATTERY_CHANGED({\"intLevel\":57,\"intScale\":100})", last("UnityPlayer"));

        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 900 MiB is available against a 200 MiB threshold, so the residue is 900 - 200 = 700 MiB,
        // which is 734003200 bytes.
        memory.availMem = 900L << 20;
        memory.threshold = 200L << 20;
        memory.lowMemory = true;
        shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        assertEquals(200L << 20, game.getMemoryThreshold());
        assertEquals(700L << 20, game.getMemoryLimitResidue());
        assertEquals(900L << 20, game.SystemAvaialbeMemorySize());
        assertTrue(game.isLowMemory());
        assertTrue(game.GetProcessMemoryInfo() >= 0);
        // CheckProgress gives 1 for the app's own package name.
        assertEquals(1, game.CheckProgress("com.sh.moblie.xx888"));
    }
}
