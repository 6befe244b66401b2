/*
 * Runs HttpRequester and ApiService against a local PayServer, which setUp starts with
 * ApiConfig.baseUrl pointed at it and tearDown stops. The tests cover a paid-order query delivered
 * as a model through HttpUtils, error codes with their bodies, a bare numeric answer, and the
 * codes for a timed-out server and an unreachable one.
 */
package com.ralrirex.mobile.http.request;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ralrirex.game.sdk.TfzSDK;
import com.ralrirex.mobile.config.ApiConfig;
import com.ralrirex.mobile.http.HttpUtils;
import com.ralrirex.mobile.http.IHttpCallBack;
import com.ralrirex.mobile.http.async.HttpWorker;
import com.ralrirex.mobile.http.response.HttpResponse;
import com.ralrirex.mobile.model.QueryOrderBean;
import com.ralrirex.mobile.utils.sp.SpHelperUtil;
import com.sh.moblie.xx888.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;

import standin.PayServer;

@RunWith(RobolectricTestRunner.class)
public class HttpRequesterTest {

    /**
     * Key handed to the direct HttpRequester.request calls. The timeout test also builds it into
     * its request path.
     */
    private static final String KEY = "0123456789abcdef";
    private final Application app = RuntimeEnvironment.getApplication();
    private PayServer server;

    @Before
    public void setUp() throws Exception {
        TfzSDK.getInstance().init(app, 7);
        server = new PayServer();
        ApiConfig.baseUrl = server.baseUrl();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void encryptedQueryWithSessionCookieComesBackAsModel() throws Exception {
        // Registers u1. The order is then placed for u1 and paid, and its id is stored under
        // order_id before the query runs.
        assertEquals(200, new ApiService().register2("u1", "token").getCode());
        server.placeOrder("u1", "o1", "6");
        server.pay("o1");
        SpHelperUtil.getInstance(app).put("order_id", "o1");
        // Slot 0 receives the uri, or "failed", and slot 1 the model. An array lets the anonymous
        // callback hand values back to the test thread.
        final Object[] result = new Object[2];
        HttpUtils.getInstance().post(new HttpWorker() {
            @Override
            public HttpResponse send(String requestUrl) {
                return new ApiService().queryPayResult();
            }
        }, new IHttpCallBack() {
            @Override
            public <T> void onSuccess(String uri, T model) {
                result[0] = uri;
                result[1] = model;
            }

            @Override
            public <T> void onFailed(String uri, T model) {
                result[0] = "failed";
                result[1] = model;
            }
        }, QueryOrderBean.class);
        // Idles the main looper on each round so callbacks posted there can run. It sleeps 50 ms
        // between rounds and stops after 200 rounds, about 10 seconds, or as soon as a result
        // lands.
        for (int i = 0; i < 200 && result[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("pay/order/query", result[0]);
        QueryOrderBean order = (QueryOrderBean) result[1];
        assertEquals("o1", order.getOrderId());
        assertEquals("1", order.getResult());
        assertEquals("6", order.getCallback_amount());
    }

    @Test
    public void errorAnswersGiveTheirCodeAndDecodedExceptionHeader() {
        // An unknown user gets 403, with the server's message as the body and the uri given
        // relative to the base URL.
        HttpResponse response = new ApiService().login2("nobody", "token");
        assertEquals(403, response.getCode());
        assertEquals("用户不存在", response.getBody());
        assertEquals("user/login", response.getUri());
        // Swapping /api/ for /none/ aims at a path the server doesn't serve, and the 404 comes
        // back with an empty body.
        response = new HttpRequester().request(server.baseUrl().replace("/api/", "/none/"), "{}", "POST", KEY);
        assertEquals(404, response.getCode());
        assertEquals("", response.getBody());
    }

    @Test
    public void plainNumericAnswerGivesCodeZero() {
        // The server answers this report with a bare 1, which comes back as the body with code 0.
        HttpResponse response = new ApiService().reportSdkError("e1", "failed");
        assertEquals(0, response.getCode());
        assertEquals("1", response.getBody());
    }

    @Test
    public void timeOutAndUnreachableServerGiveNetworkError() throws Exception {
        String url;
        HttpResponse response;
        // A socket with a backlog of 1 that never accepts leaves the connection unanswered, so the
        // request times out.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            url = "http://127.0.0.1:" + silent.getLocalPort() + "/api/1" + KEY;
            response = new HttpRequester().request(url, "{}", "POST", KEY);
        }
        assertEquals(HttpRequester.NW_TIME_OUT, response.getCode());
        assertEquals(app.getString(R.string.tfz_str_network_error), response.getBody());
        // The socket is closed by now, so the same port refuses the connection and the code is -1,
        // with the same network error text.
        response = new HttpRequester().request(url, "{}", "POST", KEY);
        assertEquals(-1, response.getCode());
        assertEquals(app.getString(R.string.tfz_str_network_error), response.getBody());
    }
}
