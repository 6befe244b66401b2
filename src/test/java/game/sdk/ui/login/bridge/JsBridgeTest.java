/*
 * Checks the JavaScript bridge as an H5 page sees it. page builds the SDK's web activity with a
 * URL and a logoutOnReject flag, then pulls out the object registered in its WebView as
 * XxJsBridge. setUp puts a logged-in session in XxBaseInfo.gSessionObj and collects EventBus
 * events. The tests can then check what the bridge reads from the session, which events it posts,
 * and when it clears the session or finishes the activity.
 */
package game.sdk.ui.login.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.xinxin.gamesdk.activity.XxCommonWebActivity;
import com.xinxin.gamesdk.net.model.LoginReturn;
import com.xinxin.gamesdk.net.status.XxBaseInfo;
import com.xinxin.mobile.eventbus.PayCouponEvent;
import com.xinxin.mobile.eventbus.event.EventBus;

import game.sdk.ui.login.js.JsFunctionNames;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {
    private Activity activity;
    /**
     * Events posted through EventBus during a test, in order; PayCouponEvent is read from here.
     */
    private final List<Object> events = new ArrayList<>();
    private final EventBus.Subscriber subscriber = events::add;

    @Before
    public void setUp() {
        // A logged-in session whose id and name getUserData is expected to report back.
        XxBaseInfo.gSessionObj = new Gson().fromJson("{\"uid\":100001,\"sessionid\":\"s1\",\"uname\":\"xxabc\"}", LoginReturn.class);
        EventBus.getDefault().register(subscriber);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(subscriber);
    }

    /** The H5 page's view of the bridge: the one the SDK's web activity put in its WebView. */
    private JsBridge page(boolean logoutOnReject) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XxCommonWebActivity.class)
                .putExtra("url", "https://face.sdk.example/").putExtra("logoutOnReject", logoutOnReject);
        activity = Robolectric.buildActivity(XxCommonWebActivity.class, intent).setup().get();
        // The lookup relies on the WebView being the first child of the activity's content view.
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // This is the same object the page would call, so calls on it act on this activity.
        return (JsBridge) shadowOf(webView).getJavascriptInterface("XxJsBridge");
    }

    @Test
    public void pageReadsParamsAndUserAndReportsResults() throws Exception {
        JsBridge bridge = page(false);
        JSONObject params = new JSONObject(bridge.getAllParam());
        // getAllParam returns one JSON string built from the app's package name, version name,
        // version code and OS.
        assertEquals("com.sh.moblie.xx888", params.getString("pkg"));
        assertEquals("1.0.9.265", params.getString("version"));
        assertEquals("269", params.getString("versionCode"));
        assertEquals("android", params.getString("os"));

        // Reporting a passed real-name check and a bound phone stores them; getUserData then
        // returns them with the session's id and name.
        bridge.getAuthentication(true, 1, "张三", "110101199001011234");
        bridge.getBindPhone(true, "13800000000");
        JSONObject user = new JSONObject(bridge.getUserData());
        assertEquals("100001", user.getString("user_id"));
        assertEquals("xxabc", user.getString("user_name"));
        assertEquals("张三", user.getString("real_name"));
        assertEquals("110101199001011234", user.getString("card_id"));
        assertEquals("13800000000", user.getString("phone"));
        // No log line may carry the real name or the ID number.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("张三") || item.msg.contains("110101199001011234"));
        }
        // getDomain returns the page URL's scheme and host without the trailing slash.
        assertEquals("https://face.sdk.example", bridge.getDomain());

        bridge.bindWeChat("{}");
        // With the app that binding needs not installed, the bridge shows a toast instead.
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        // A coupon posts a PayCouponEvent with the amount parsed as a float and the type as given,
        // then finishes the web activity.
        bridge.getCashCoupon("2", "5.5");
        assertEquals(5.5f, ((PayCouponEvent) events.get(0)).getAmount(), 0f);
        assertEquals("2", ((PayCouponEvent) events.get(0)).getCouponType());
        assertTrue(activity.isFinishing());

        // A fresh page replaces activity; switchUser on it clears the session and finishes that
        // page.
        page(false).switchUser();
        assertNull(XxBaseInfo.gSessionObj);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void badCouponAmountShowsMessageAndPostsNothing() {
        // An amount that does not parse as a number shows a toast and posts no event.
        page(false).getCashCoupon("2", "5,5元");
        assertEquals("金额有误!", ShadowToast.getTextOfLatestToast());
        assertTrue(events.isEmpty());
    }

    @Test
    public void refusalLogsOutOnlyWithLogoutOnReject() {
        JsBridge bridge = page(false);
        // Without logoutOnReject, refusing either check keeps the session and the page open; only
        // closeWebView finishes it.
        bridge.getAuthentication(false, 0, "", "");
        bridge.getBindPhone(false, "");
        assertNotNull(XxBaseInfo.gSessionObj);
        assertFalse(activity.isFinishing());
        bridge.closeWebView();
        assertTrue(activity.isFinishing());

        // With logoutOnReject, one refusal is enough to clear the session and finish the page.
        page(true).getAuthentication(false, 0, "", "");
        assertNull(XxBaseInfo.gSessionObj);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void enterByUrlMoriNeedsBothSettings() {
        // isEnterByUrlMori is true only when enter-by-URL is on and the logo is "mori"; the three
        // cases cover both set, then each one alone.
        XxBaseInfo.SDK_ENTER_BY_URL = true;
        XxBaseInfo.gXinxinLogo = "mori";
        assertTrue(JsFunctionNames.isEnterByUrlMori());
        XxBaseInfo.gXinxinLogo = "xinxin";
        assertFalse(JsFunctionNames.isEnterByUrlMori());
        XxBaseInfo.SDK_ENTER_BY_URL = false;
        XxBaseInfo.gXinxinLogo = "mori";
        assertFalse(JsFunctionNames.isEnterByUrlMori());
    }
}
