/*
 * Runs PayResultService and PayResultWebSocketService against a local PayServer, after setUp
 * registers u1, saves its session id and places order o1 for 6. Outcomes are read from the
 * messages logged under the ThirdSdk tag, which are polled until they appear. They are also read
 * from the pay_times and pay_amount preferences and from the tfz_order_record store. A paid order
 * must be counted and kept and an unpaid one reported as failed. The socket service must close its
 * socket after the order notice and stop reconnecting once enough looper time has passed.
 */
package com.ralrirex.mobile.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ralrirex.game.sdk.TfzSDK;
import com.ralrirex.mobile.config.ApiConfig;
import com.ralrirex.mobile.http.request.ApiService;
import com.ralrirex.mobile.utils.sp.SpHelperUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.PayServer;

@RunWith(RobolectricTestRunner.class)
public class PayResultServicesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private PayServer server;
    private SpHelperUtil sp;

    @Before
    public void setUp() throws Exception {
        TfzSDK.getInstance().init(app, 7);
        server = new PayServer();
        ApiConfig.baseUrl = server.baseUrl();
        sp = SpHelperUtil.getInstance(app);
        // the SDK's login and pay flow: session saved, order placed
        sp.put("session_id", new JSONObject(new ApiService().register2("u1", "token").getBody()).getString("session_id"));
        sp.put("order_id", "o1");
        server.placeOrder("u1", "o1", "6");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void paidOrderIsRecordedCountedAndNotified() throws Exception {
        server.pay("o1");
        // With both extras set to true, the expected message is "notifyPayResult true true 6",
        // ending with the order amount.
        Intent intent = new Intent(app, PayResultService.class).putExtra("startForeground", true).putExtra("isFirst", true);
        // create and startCommand drive the service lifecycle directly, and the outcome appears
        // later, so the test polls with waitFor.
        Robolectric.buildService(PayResultService.class, intent).create().startCommand(0, 1);
        waitFor("notifyPayResult true true 6", null);
        assertPaidOrderKept();
    }

    @Test
    public void unpaidOrderIsNotifiedAsFailed() throws Exception {
        Robolectric.buildService(PayResultService.class, new Intent(app, PayResultService.class)).create().startCommand(0, 1);
        // Without a payment, the order is reported as false false 0, and pay_times stays at its
        // default "0".
        waitFor("notifyPayResult false false 0", null);
        assertEquals("0", sp.get("pay_times", "0"));
    }

    @Test
    public void orderNotifyIsRecordedCountedNotifiedAndClosesTheSocket() throws Exception {
        server.pay("o1");
        // start2 only asks the application to start the service. Robolectric records that intent
        // instead of running it, so the test takes the intent and builds the service from it.
        PayResultWebSocketService.start2(app);
        Intent intent = shadowOf(app).getNextStartedService();
        PayResultWebSocketService service = Robolectric.buildService(PayResultWebSocketService.class, intent).create().startCommand(0, 1).get();
        // Waits both for notifyComplete and for the service to drop its socketClient, then checks
        // the order and pay-result messages logged along the way.
        waitFor("notifyComplete", service);
        assertTrue(notifications().contains("notifyOrder o1 6.0 true"));
        assertTrue(notifications().contains("notifyPayResult true true 6"));
        assertPaidOrderKept();
    }

    @Test
    public void droppedSocketIsReconnectedAndTheChecksEndAfterTenMinutes() throws Exception {
        PayResultWebSocketService service = Robolectric.buildService(PayResultWebSocketService.class,
                new Intent(app, PayResultWebSocketService.class)).create().startCommand(0, 1).get();
        // The first connection must be open before the test drops it.
        waitForOpenSocket(service);
        service.socketClient.closeBlocking();
        // the client reads as closed only once its close callback has returned
        for (int i = 0; i < 200 && !service.socketClient.isClosed(); i++) {
            Thread.sleep(10);
        }
        // Ten seconds of main-looper time let a reconnect queued there run, and the socket must
        // then be open again.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        waitForOpenSocket(service);
        // Eleven minutes of looper time go past the ten minutes named in the test. Afterwards
        // socketClient is null, and getNextScheduledTaskTime gives zero because no task is left
        // queued.
        ShadowLooper.idleMainLooper(11, TimeUnit.MINUTES);
        assertNull(service.socketClient);
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    private static void waitForOpenSocket(PayResultWebSocketService service) throws InterruptedException {
        // Polls up to 200 times at 50 ms, about 10 seconds, for a client that exists and is open.
        for (int i = 0; i < 200 && (service.socketClient == null || !service.socketClient.isOpen()); i++) {
            Thread.sleep(50);
        }
        assertTrue(service.socketClient.isOpen());
    }

    private void assertPaidOrderKept() {
        // The paid amount 6 is stored as "6.0", and the record kept for o1 names its user u1.
        assertEquals("1", sp.get("pay_times", "0"));
        assertEquals("6.0", sp.get("pay_amount", "0"));
        assertTrue(app.getSharedPreferences("tfz_order_record", 0).getString("o1", "").contains("\"u1\""));
    }

    /** waits for the notification and, with a socket service, for its socket to be closed */
    private void waitFor(String notification, PayResultWebSocketService service) throws InterruptedException {
        // 600 rounds of 50 ms give about 30 seconds before the error lists every ThirdSdk message
        // seen.
        for (int i = 0; i < 600; i++) {
            if (notifications().contains(notification) && (service == null || service.socketClient == null)) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + notification + " in " + notifications());
    }

    private static List<String> notifications() {
        List<String> messages = new ArrayList<>();
        // Collects the text of every log entry under ThirdSdk, so the contains checks search
        // everything logged during the run.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ThirdSdk")) {
            messages.add(item.msg);
        }
        return messages;
    }
}
