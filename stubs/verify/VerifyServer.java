/*
 * Stand-in for the verification server, which can't be reached here: an HTTP server on 127.0.0.1
 * that answers {"p": <package>} with code 0 and the ratio set for that package, else code 1, as a
 * quoted JSON string; while answering is false it closes unanswered. start() sends https URLs to it.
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
