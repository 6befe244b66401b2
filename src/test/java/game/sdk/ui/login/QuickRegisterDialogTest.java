/*
 * Drives the quick-register dialog on a Robolectric activity against a local AccountServer, whose
 * URL is put in a system property before each test. The helpers form one flow. open shows the
 * dialog and waits until an account has been filled in. register ticks the agreement, taps
 * register and waits until the dialog goes away or a new toast appears. idleUntil polls the main
 * looper, sleeping between passes so work outside it can finish. The tests cover the layout, a
 * successful register, the local checks that block sending, and a refused register.
 */
package game.sdk.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.sh.moblie.xx888.R;
import com.xinxin.gamesdk.activity.XxCommonWebActivity;
import com.xinxin.gamesdk.net.http.XxHttpUtils;
import com.xinxin.gamesdk.net.service.BaseService;
import com.xinxin.mobile.eventbus.EventString;
import com.xinxin.mobile.eventbus.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.AccountServer;

/**
 * Native graphics mode gives real text layout and measured sizes, which the size and clipping
 * checks in assertWholeAndReadable rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuickRegisterDialogTest {
    private AccountServer server;
    private Activity activity;
    /**
     * Every EventBus event posted during a test, in order; the subscriber is registered in setUp
     * and removed in tearDown so tests don't see each other's events.
     */
    private final List<Object> events = new ArrayList<>();
    private final EventBus.Subscriber subscriber = events::add;

    @Before
    public void setUp() throws Exception {
        server = new AccountServer();
        // Set before any dialog is opened, so the SDK's requests go to this test's server.
        System.setProperty(XxHttpUtils.BASE_URL_KEY, server.url());
        EventBus.getDefault().register(subscriber);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(subscriber);
        // Clearing the property and stopping the server keeps each test's server separate from the
        // next.
        System.clearProperty(XxHttpUtils.BASE_URL_KEY);
        server.stop();
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Ten-second deadline; each pass sleeps 10 ms, then runs everything queued on the main
        // looper before checking the condition again.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private QuickRegisterDialog open() throws InterruptedException {
        QuickRegisterDialog dialog = new QuickRegisterDialog();
        dialog.show(activity.getFragmentManager(), "quickregister");
        // Ready once the view exists and the account field is non-empty, that is once the fetched
        // account has been shown.
        idleUntil(() -> dialog.getView() != null && field(dialog, R.id.xinxin_account_login_account).length() > 0);
        return dialog;
    }

    private static EditText field(QuickRegisterDialog dialog, int id) {
        return (EditText) dialog.getView().findViewById(id);
    }

    private static void click(QuickRegisterDialog dialog, int id) {
        dialog.getView().findViewById(id).performClick();
        // Idling right after the click runs the main-thread work it queued, so checks made just
        // after see toasts and dialog changes.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String register(QuickRegisterDialog dialog) throws InterruptedException {
        String account = field(dialog, R.id.xinxin_account_login_account).getText().toString();
        ((CheckBox) dialog.getView().findViewById(R.id.xinxin_cb_register_agreement)).setChecked(true);
        // Counting toasts first lets the wait tell a new toast from one shown earlier in the same
        // test.
        int toasts = ShadowToast.shownToastCount();
        click(dialog, R.id.xinxin_account_login_reg);
        // Either outcome ends the wait: the dialog removed on success, or a fresh toast on
        // refusal. The account returned is the one read before the click.
        idleUntil(() -> !dialog.isAdded() || ShadowToast.shownToastCount() > toasts);
        return account;
    }

    /** Each text in the shown dialog has words, lies whole in its window and is dark on the layouts' white. */
    private static void assertWholeAndReadable(View view) {
        // Children are checked first, depth-first, so every shown TextView in the tree is covered.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                assertWholeAndReadable(((ViewGroup) view).getChildAt(i));
            }
        }
        // Non-text views and hidden ones are skipped; isShown is false if the view or any parent
        // is hidden.
        if (!(view instanceof TextView) || !view.isShown()) {
            return;
        }
        TextView text = (TextView) view;
        String name = "'" + text.getText() + "'";
        Rect seen = new Rect();
        assertTrue(name, text.length() > 0 && text.getGlobalVisibleRect(seen));
        // A visible area equal to the full area means nothing is clipped by the window or a
        // parent; a 200×40 view must show all 8000 px.
        assertEquals(name, text.getWidth() * text.getHeight(), seen.width() * seen.height());
        // The view must be tall enough for every laid-out line plus its padding, so no line is cut
        // off at the bottom.
        assertTrue(name, text.getHeight() >= text.getLayout().getHeight() + text.getTotalPaddingTop() + text.getTotalPaddingBottom());
        // Luminance runs from 0 for black to 1 for white; below 0.3 counts as dark enough on a
        // white background.
        assertTrue(name, Color.luminance(text.getCurrentTextColor()) < 0.3f);
    }

    @Test
    public void dialogsShowEveryTextWholeAndReadable() throws Exception {
        QuickRegisterDialog dialog = open();
        // The decor view is the root of the whole dialog window, so every text in it is checked.
        assertWholeAndReadable(dialog.getDialog().getWindow().getDecorView());
        click(dialog, R.id.xinxin_iv_close_dia);
        // Closing quick register with no other dialog showing brings up the login dialog under the
        // tag logindialog, whose texts are checked the same way.
        LoginDialog login = (LoginDialog) activity.getFragmentManager().findFragmentByTag("logindialog");
        assertWholeAndReadable(login.getDialog().getWindow().getDecorView());
    }

    @Test
    public void registersFetchedAccountSavesLoginAndCloses() throws Exception {
        QuickRegisterDialog dialog = open();
        // The server fills in both fields when the dialog opens; the account is kept to compare
        // after the refresh.
        String first = field(dialog, R.id.xinxin_account_login_account).getText().toString();
        assertTrue(field(dialog, R.id.xinxin_account_login_password).length() > 0);
        click(dialog, R.id.iv_login_refurbish);
        // The refresh button must fetch a different account; the wait ends once the field's text
        // changes.
        idleUntil(() -> !first.equals(field(dialog, R.id.xinxin_account_login_account).getText().toString()));

        String account = register(dialog);
        assertFalse(dialog.isAdded());
        // On success the account is saved in the xinxin_account preferences under uname.
        assertEquals(account, activity.getSharedPreferences("xinxin_account", 0).getString("uname", null));
        // The first event posted asks the login dialog to close.
        assertEquals("close_login_dialog", ((EventString) events.get(0)).getMsg());
    }

    @Test
    public void emptyFieldOrUntickedAgreementSendsNothing() throws Exception {
        QuickRegisterDialog dialog = open();
        EditText account = field(dialog, R.id.xinxin_account_login_account);
        String name = account.getText().toString();
        // The local checks run in order: empty account, then empty password, then unticked
        // agreement. Each shows its own toast, and each field is put back before the next check.
        account.setText("");
        click(dialog, R.id.xinxin_account_login_reg);
        assertEquals("未获取账号", ShadowToast.getTextOfLatestToast());
        account.setText(name);
        EditText password = field(dialog, R.id.xinxin_account_login_password);
        String pwd = password.getText().toString();
        password.setText("");
        click(dialog, R.id.xinxin_account_login_reg);
        assertEquals("未获取密码", ShadowToast.getTextOfLatestToast());
        password.setText(pwd);
        click(dialog, R.id.xinxin_account_login_reg);
        assertEquals("请先同意协议", ShadowToast.getTextOfLatestToast());
        // None of the three refusals closes the dialog.
        assertTrue(dialog.isAdded());

        register(dialog); // the name was never sent: the server takes it now
        assertFalse(dialog.isAdded());
    }

    @Test
    public void refusedRegisterShowsErrorAndCloseOpensLoginOnlyWithoutOtherDialog() throws Exception {
        // Registering once makes that account name taken, so a second dialog given the same name
        // must be refused.
        String taken = register(open());
        QuickRegisterDialog second = open();
        field(second, R.id.xinxin_account_login_account).setText(taken);
        register(second);
        // A refusal keeps the dialog open, shows a toast and also an alert dialog whose message
        // carries error code 1002.
        assertTrue(second.isAdded());
        assertEquals("账号已存在", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("错误码：1002"));

        click(second, R.id.xinxin_iv_close_dia);
        assertFalse(second.isAdded());
        // Closing while the error alert is still showing opens no login dialog.
        assertNull(activity.getFragmentManager().findFragmentByTag("logindialog"));

        // With the alert dismissed no other dialog is showing, so closing the third dialog does
        // bring up LoginDialog.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        QuickRegisterDialog third = open();
        // The agreement link opens the SDK's web activity on the user agreement URL.
        click(third, R.id.tvAgreement);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(XxCommonWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(BaseService.USER_AGREEMENTURL, web.getStringExtra("url"));
        click(third, R.id.xinxin_iv_close_dia);
        assertTrue(activity.getFragmentManager().findFragmentByTag("logindialog") instanceof LoginDialog);
    }
}
