// Stand-in for the outside services the app and its SDKs call, which can't be had here (weather data services,
// the proximity SDK's API, the beacon ping host): a small HTTP server on this machine that serves the small data
// files under standin/data. Tests and the start command start it and point the app's service settings at url().
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

public final class StandInServer {

    private static HttpServer sServer;
    private static final List<String> sReceived = Collections.synchronizedList(new ArrayList<String>());

    private StandInServer() {
    }

    /** Starts the server once, on a free port of this machine, and returns its base URL. */
    public static synchronized String start() throws IOException {
        if (sServer == null) {
            sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            // the services, one context each
            register("/ping", new BeaconPing());
            register("/locations", new Locations());
            register("/weather", new WeatherService());
            register("/tiles", new TileTimes());
            register("/elnotec", new ElnotecApi());
            register("/videoads", new VideoAds());
            register("/traffic", new TrafficIncidents());
            sServer.setExecutor(Executors.newCachedThreadPool());
            sServer.start();
        }
        return url();
    }

    public static synchronized String url() {
        return "http://localhost:" + sServer.getAddress().getPort();
    }

    /** Requests received so far, each as "METHOD /path?query body". */
    public static List<String> received() {
        synchronized (sReceived) {
            return new ArrayList<>(sReceived);
        }
    }

    public static void clearReceived() {
        sReceived.clear();
    }

    private static void register(String path, final HttpHandler handler) {
        sServer.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = readAll(exchange.getRequestBody());
                sReceived.add(exchange.getRequestMethod() + " " + exchange.getRequestURI()
                        + (body.length > 0 ? " " + new String(body, StandardCharsets.UTF_8) : ""));
                exchange.setStreams(new ByteArrayInputStream(body), null);
                try {
                    handler.handle(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
    }

    /** Sends a response with the given status and body. */
    public static void respond(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }

    /** Reads a data file of standin/data. */
    public static String data(String name) throws IOException {
        InputStream in = StandInServer.class.getResourceAsStream("/standin/data/" + name);
        if (in == null) {
            throw new IOException("no data file " + name);
        }
        return new String(readAll(in), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
