/*
 * Stand-in on this machine for the two servers the app calls: the analytics collector that
 * splunk/SplunkClient sends its events to (it records each GET it receives), and the ad-info
 * service of ad/RetrofitAdClient (an ad service is not rebuilt: it answers every
 * /gomlab/ad/{package}/{lang} with one plain banner and one plain pop-up entry in the shape
 * ad/AdResponse reads). The app is pointed here by the system properties gommix.analytics.url
 * and gommix.ad.url. Served by the JDK's own HTTP server.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class StandInServer {
    private static final String AD_PATH = "/gomlab/ad/";
    private static final String AD_BODY = "{\"ads\":{"
            + "\"BANNER_MAIN\":{\"use\":true,\"image\":\"banner.png\",\"link\":\"https://example.com/banner\",\"text\":\"Banner\"},"
            + "\"POPUP_END\":{\"use\":true,\"image\":\"popup.png\",\"link\":\"https://example.com/popup\",\"text\":\"Pop-up\"}}}";

    private final HttpServer mServer;
    private final LinkedBlockingQueue<URI> mEvents = new LinkedBlockingQueue<>();

    public StandInServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        mServer.createContext("/", this::handle);
    }

    public void start() {
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    /**
     * The next analytics event received (path and query), or null after the timeout.
     */
    public URI takeEvent(long timeoutMs) throws InterruptedException {
        return mEvents.poll(timeoutMs, TimeUnit.MILLISECONDS);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        byte[] body = new byte[0];
        int status = 200;
        if (uri.getPath().startsWith(AD_PATH)) {
            body = AD_BODY.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
        } else if (uri.getPath().startsWith("/mixmobile/")) {
            mEvents.add(uri);
            System.out.println("event " + uri);
        } else {
            status = 404;
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18480;
        new StandInServer(port).start();
        System.out.println("stand-in server on http://localhost:" + port);
    }
}
