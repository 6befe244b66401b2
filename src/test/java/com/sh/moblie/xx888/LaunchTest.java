/*
 * Launches against the default UpdateServer folder and expects three things: MainActivity, channel
 * 888 in FirstActivity's static field, and a first Unity message that reports that channel.
 */
package com.sh.moblie.xx888;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Privacy, permissions, version file and md5 map from the update server, then the game.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void startReachesTheGameAgainstTheUpdateServer() throws Exception {
        AppStart person = new AppStart();
        person.serve(new File("stubs/standin/update-server"));
        assertTrue(person.launch() instanceof MainActivity);
        assertEquals(888, FirstActivity.channelId);
        // get(0) is the first UnityPlayer message logged in this run.
        assertTrue(ShadowLog.getLogsForTag("UnityPlayer").get(0).msg.endsWith("GetChannelId(888)"));
    }
}
