/*
 * Stand-in for the login SDK's account server (not the real service): a loopback-only HTTP server
 * built on the JDK's com.sun.net.httpserver. It takes form POSTs with a "do" field:
 * get_reg_user hands out a fresh generated account name and password; reg registers uname/pwd
 * (an empty field or a name taken before is refused) and answers the session (uid, sessionid,
 * uname). Answers are {"code":0,"msg":..,"data":{..}}, a refusal has a non-zero code.
 * Point the SDK at it with the system property xinxin.base.url (see url()).
 */
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class AccountServer {
    private static final String LETTERS = "abcdefghijkmnpqrstuvwxyz23456789";

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> accounts = new HashMap<>();
    private int nextUid = 100001;

    public AccountServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] answer = new Gson().toJson(answer(readForm(exchange))).getBytes("utf-8");
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    private synchronized Map<String, Object> answer(Map<String, String> form) {
        Map<String, Object> data = new LinkedHashMap<>();
        String action = String.valueOf(form.get("do"));
        if ("get_reg_user".equals(action)) {
            String uname;
            do {
                uname = "xx" + text(8);
            } while (accounts.containsKey(uname));
            data.put("uname", uname);
            data.put("pwd", text(8));
        } else if ("reg".equals(action)) {
            String uname = form.get("uname");
            String pwd = form.get("pwd");
            if (uname == null || uname.isEmpty() || pwd == null || pwd.isEmpty()) {
                return result(1001, "账号或密码为空", null);
            }
            if (accounts.containsKey(uname)) {
                return result(1002, "账号已存在", null);
            }
            accounts.put(uname, pwd);
            data.put("uid", nextUid++);
            data.put("sessionid", UUID.randomUUID().toString().replace("-", ""));
            data.put("uname", uname);
        } else {
            return result(404, "unknown do: " + action, null);
        }
        return result(0, "ok", data);
    }

    private static Map<String, Object> result(int code, String msg, Object data) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("code", code);
        result.put("msg", msg);
        result.put("data", data);
        return result;
    }

    private String text(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(LETTERS.charAt(random.nextInt(LETTERS.length())));
        }
        return sb.toString();
    }

    /** The address to set as xinxin.base.url. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The form fields of a request body (also read by the crash-report stand-in).
     */
    static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                body.write(buf, 0, n);
            }
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : body.toString("utf-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "utf-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "utf-8"));
            }
        }
        return form;
    }
}
