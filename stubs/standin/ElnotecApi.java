// Stand-in for the proximity SDK's (com.elnotec) API server, under /elnotec: device registration, the device's alias
// per application (set, removed) and the device's location and event reports. It keeps what it is sent in memory and
// answers from it; a request it can't take gets an error status with {"error": ...}.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ElnotecApi implements HttpHandler {
    // "device/application" -> alias
    private final Map<String, String> mAliases = new ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        // /elnotec/devices/<device>/(register | alias/<application> | locations | events)
        String[] path = exchange.getRequestURI().getPath().split("/");
        String method = exchange.getRequestMethod();
        try {
            if (path.length < 5 || !"devices".equals(path[2])) {
                reply(exchange, 404, error("no such resource"));
            } else if ("register".equals(path[4]) && "POST".equals(method)) {
                String application = body(exchange).optString("application_id");
                if (application.isEmpty()) {
                    reply(exchange, 400, error("application_id is missing"));
                } else {
                    String alias = mAliases.get(path[3] + "/" + application);
                    reply(exchange, 200, new JSONObject().put("device_id", path[3]).put("alias", alias == null ? JSONObject.NULL : alias));
                }
            } else if ("alias".equals(path[4]) && path.length == 6 && "POST".equals(method)) {
                String alias = body(exchange).optString("alias");
                if (alias.isEmpty()) {
                    reply(exchange, 400, error("alias must not be empty"));
                } else {
                    mAliases.put(path[3] + "/" + path[5], alias);
                    reply(exchange, 200, new JSONObject().put("alias", alias));
                }
            } else if ("alias".equals(path[4]) && path.length == 6 && "DELETE".equals(method)) {
                String removed = mAliases.remove(path[3] + "/" + path[5]);
                reply(exchange, removed == null ? 404 : 200, removed == null ? error("no alias set") : new JSONObject().put("alias", removed));
            } else if (("locations".equals(path[4]) || "events".equals(path[4])) && "POST".equals(method)) {
                body(exchange);
                reply(exchange, 200, new JSONObject().put("accepted", true));
            } else {
                reply(exchange, 404, error("no such resource"));
            }
        } catch (JSONException e) {
            reply(exchange, 400, error("malformed JSON"));
        }
    }

    private static JSONObject body(HttpExchange exchange) throws IOException, JSONException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
    }

    private static String error(String message) {
        return "{\"error\":" + JSONObject.quote(message) + "}";
    }

    private static void reply(HttpExchange exchange, int status, Object json) throws IOException {
        StandInServer.respond(exchange, status, "application/json", json.toString());
    }
}
