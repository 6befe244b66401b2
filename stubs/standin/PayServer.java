// Stand-in for the pay SDK's pay server (billing: plain), on loopback only. HTTP on a free port under
// /api/: it answers the calls of com.ralrirex.mobile.http.request.ApiService in their wire encoding
// (request body AES/CBC/PKCS5Padding, Base64, keyed by the random string at the end of the address;
// answer [data, iv] under the answer key shared with AESUtil) from the users and orders it holds.
// WebSocket on port 9067 at /pay/order/socket_connect?session_id=..: on connect it sends an
// order_notify for each paid order of that session's user. Orders are unpaid until pay() is called.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PayServer {

    private static final String ANSWER_KEY = "tfzPayAnswerK3y!";
    private static final String PREFIX = "/api/1";

    private final Set<String> users = ConcurrentHashMap.newKeySet();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> orders = new ConcurrentHashMap<>();
    private final Set<String> notified = ConcurrentHashMap.newKeySet();
    private final AtomicInteger errorReports = new AtomicInteger();
    private final HttpServer http;
    private final WebSocketServer socket;

    public PayServer() throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/api/", this::handle);
        http.start();
        final CountDownLatch started = new CountDownLatch(1);
        socket = new WebSocketServer(new InetSocketAddress("127.0.0.1", 9067)) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                String user = sessions.get(param(handshake.getResourceDescriptor(), "session_id"));
                if (user == null || !handshake.getResourceDescriptor().startsWith("/pay/order/socket_connect?")) {
                    conn.close();
                    return;
                }
                for (JsonObject order : orders.values()) {
                    if (user.equals(order.get("username").getAsString()) && "1".equals(order.get("result").getAsString())
                            && notified.add(order.get("order_id").getAsString())) {
                        JsonObject message = order.deepCopy();
                        message.addProperty("event", "order_notify");
                        conn.send(message.toString());
                    }
                }
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
            }

            @Override
            public void onStart() {
                started.countDown();
            }
        };
        socket.setReuseAddr(true);
        socket.start();
        started.await(10, TimeUnit.SECONDS);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/";
    }

    /** An order the SDK's pay flow has placed for the user; unpaid. */
    public void placeOrder(String username, String orderId, String amount) {
        JsonObject order = new JsonObject();
        order.addProperty("order_id", orderId);
        order.addProperty("username", username);
        order.addProperty("amount", amount);
        order.addProperty("callback_amount", "0");
        order.addProperty("result", "0");
        order.addProperty("first_pay", false);
        orders.put(orderId, order);
    }

    /** Marks an order paid (for tests); the user's first paid order is first_pay. */
    public void pay(String orderId) {
        JsonObject order = orders.get(orderId);
        boolean first = true;
        for (JsonObject other : orders.values()) {
            if (other.get("username").equals(order.get("username")) && "1".equals(other.get("result").getAsString())) {
                first = false;
            }
        }
        order.addProperty("callback_amount", order.get("amount").getAsString());
        order.addProperty("result", "1");
        order.addProperty("first_pay", first);
    }

    public void stop() throws InterruptedException {
        http.stop(0);
        socket.stop(1000);
    }

    private void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            if (!path.startsWith(PREFIX)) {
                error(exchange, 404, "no such address");
                return;
            }
            String key = path.substring(PREFIX.length());
            JsonObject request;
            try {
                request = JsonParser.parseString(new String(crypt(Cipher.DECRYPT_MODE, key, key,
                        Base64.getDecoder().decode(read(exchange.getRequestBody()))), StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (Exception e) {
                error(exchange, 400, "bad request: " + e);
                return;
            }
            String uri = request.get("uri").getAsString();
            String user = sessions.get(param(exchange.getRequestHeaders().getFirst("Cookie"), "sid"));
            if (uri.equals("user/register") || uri.equals("user/login")) {
                String name = request.get("channel_user_name").getAsString();
                if (uri.equals("user/login") && !users.contains(name)) {
                    error(exchange, 403, "用户不存在");
                    return;
                }
                users.add(name);
                String sessionId = UUID.randomUUID().toString();
                sessions.put(sessionId, name);
                exchange.getResponseHeaders().add("Set-Cookie", "sid=" + sessionId + "; Path=/");
                JsonObject answer = new JsonObject();
                answer.addProperty("username", name);
                answer.addProperty("session_id", sessionId);
                answer(exchange, answer.toString());
            } else if (uri.equals("sdk/error")) {
                send(exchange, 200, String.valueOf(errorReports.incrementAndGet()));
            } else if (uri.equals("pay/order/query")) {
                JsonObject order = orders.get(request.get("order_id").getAsString());
                if (user == null) {
                    error(exchange, 401, "未登录");
                } else if (order == null || !user.equals(order.get("username").getAsString())) {
                    error(exchange, 404, "订单不存在");
                } else {
                    answer(exchange, order.toString());
                }
            } else {
                error(exchange, 404, "unknown uri " + uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    /** value of name in "a=1&b=2" or "a=1; b=2" text, or "" */
    private static String param(String text, String name) {
        if (text != null) {
            for (String pair : text.substring(text.indexOf('?') + 1).split("[&;]")) {
                if (pair.trim().startsWith(name + "=")) {
                    try {
                        return URLDecoder.decode(pair.trim().substring(name.length() + 1), "utf-8");
                    } catch (Exception e) {
                        return "";
                    }
                }
            }
        }
        return "";
    }

    private void answer(HttpExchange exchange, String data) throws Exception {
        String iv = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        JsonArray array = new JsonArray();
        array.add(Base64.getEncoder().encodeToString(crypt(Cipher.ENCRYPT_MODE, ANSWER_KEY, iv, data.getBytes(StandardCharsets.UTF_8))));
        array.add(iv);
        send(exchange, 200, array.toString());
    }

    private static void error(HttpExchange exchange, int code, String message) throws Exception {
        exchange.getResponseHeaders().add("Exception", URLEncoder.encode(message, "utf-8"));
        exchange.sendResponseHeaders(code, -1);
    }

    private static void send(HttpExchange exchange, int code, String body) throws Exception {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static byte[] crypt(int mode, String key, String iv, byte[] input) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return cipher.doFinal(input);
    }
}
