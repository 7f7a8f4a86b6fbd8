// Stand-in for the beacon ping host SwirlPing reports to (ping.beacon-service.example, which can't be had):
// it takes a ping (GET <prefix>?app=&user=&label=&beacon=&timestamp=&rssi=) and answers 204, or 400 when a part is missing.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

public class BeaconPing implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String query = "&" + exchange.getRequestURI().getRawQuery();
        boolean complete = true;
        for (String part : new String[] {"app", "user", "beacon", "timestamp", "rssi"}) {
            complete &= query.matches(".*&" + part + "=[^&]+.*");
        }
        StandInServer.respond(exchange, complete ? 204 : 400, "text/plain", complete ? "" : "incomplete ping");
    }
}
