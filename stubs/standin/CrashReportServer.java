/*
 * Stand-in for the crash-report server (not the real service): a loopback-only HTTP server built on
 * the JDK's com.sun.net.httpserver. It takes form-encoded crash reports at /api/crash/report, keeps
 * them, and answers {"code":0} for a signed report or {"code":1} for one without a sign field.
 * Point the client at it with the system property crash.report.url (see url()).
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CrashReportServer {

    public static final String PATH = "/api/crash/report";

    private final HttpServer server;
    private final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    public CrashReportServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PATH, exchange -> {
            Map<String, String> form = AccountServer.readForm(exchange);
            reports.add(form);
            byte[] answer = (form.containsKey("sign") ? "{\"code\":0,\"msg\":\"ok\"}"
                    : "{\"code\":1,\"msg\":\"missing sign\"}").getBytes("utf-8");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    /** The report address to set as crash.report.url. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    /** The reports received so far, each as its decoded form fields. */
    public List<Map<String, String>> reports() {
        return reports;
    }

    public void stop() {
        server.stop(0);
    }
}
