/*
 * Stand-in for the verification server that the app asks on a first start, which can't be reached
 * here: an HTTP server on 127.0.0.1 that reads {"p": <package>} and answers, as a quoted JSON string,
 * code 0 with the ratio its caller set for that package, or code 1; while answering is false it closes
 * the connection unanswered. start() sends the JVM's https URLs to it.
 */
package verify;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.*;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONObject;

public class VerifyServer {
    public static final Map<String, Double> ratios = new ConcurrentHashMap<>();
    public static volatile boolean answering = true;
    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server != null) return;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            try {
                if (answering) {
                    String request = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
                    Double ratio = ratios.get(new JSONObject(request).getString("p"));
                    JSONObject reply = new JSONObject().put("code", ratio == null ? 1 : 0);
                    if (ratio != null) reply.put("data", new JSONObject().put("r", ratio));
                    byte[] body = ("\"" + reply.toString().replace("\"", "\\\"") + "\"").getBytes("UTF-8");
                    exchange.sendResponseHeaders(200, body.length);
                    exchange.getResponseBody().write(body);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            exchange.close();
        });
        server.start();
        int port = server.getAddress().getPort();
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                return new URL("http", "127.0.0.1", port, url.getFile()).openConnection();
            }
        });
    }
}
