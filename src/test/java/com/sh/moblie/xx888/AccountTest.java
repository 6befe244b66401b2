/*
 * Drives the MainActivity that AppStart launches from the update-server stubs, and checks the
 * latest UnityPlayer message after each account action.
 */
package com.sh.moblie.xx888;

import android.view.KeyEvent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static com.sh.moblie.xx888.MainActivityTest.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * On the game as the launch starts it, login, logout, change account, Back and the login
 * callback each reach Unity.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    static JSONObject argument(String message) throws Exception {
        // Takes the text inside the call's brackets. The search starts at index 1 to skip the
        // leading "(", and the final closing bracket is dropped, so "(A).F({"a":1})" gives
        // {"a":1}.
        return new JSONObject(message.substring(message.indexOf('(', 1) + 1, message.length() - 1));
    }

    @Test
    public void loginLogoutAndExitReachUnity() throws Exception {
        AppStart person = new AppStart();
        person.serve(new File("stubs/standin/update-server"));
        MainActivity game = (MainActivity) person.launch();

        game.login();
        assertTrue(last("UnityPlayer").startsWith("(Android_Callback).OnAndroidLoginSuc("));
        JSONObject user = argument(last("UnityPlayer"));
        // The login reply carries an eight-digit userid, a 36-character token, bindPhone 0 and
        // adult 1.
        assertTrue(user.getString("userid").matches("\\d{8}"));
        assertEquals(36, user.getString("token").length());
        assertEquals(0, user.getInt("bindPhone"));
        assertEquals(1, user.getInt("adult"));

        game.logoutAccount();
        assertEquals("(Android_Callback).OnAndroidLogoutAccount(8)", last("UnityPlayer"));
        game.login();
        // A change of account sends the same OnAndroidLogoutAccount(8) as a plain logout.
        game.changeAccount();
        assertEquals("(Android_Callback).OnAndroidLogoutAccount(8)", last("UnityPlayer"));
        // onKeyDown returns false for Back, and the latest message must be OpenGameQuitWnd.
        assertFalse(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("(Android_Callback).OpenGameQuitWnd()", last("UnityPlayer"));

        // The two null arguments get no key in the expected JSON, which keeps the order userid,
        // Token, time, Code, sign.
        game.onLoginSuccessCallBack("42", "tok", null, "1700000000", null, "0", "sig");
        JSONObject login = argument(last("UnityPlayer"));
        assertEquals("{\"userid\":\"42\",\"Token\":\"tok\",\"time\":\"1700000000\",\"Code\":\"0\",\"sign\":\"sig\"}", login.toString());
    }
}
