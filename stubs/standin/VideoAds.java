// Stand-in for the video ad server the app's IMA ad tag (setting "videoAdsURL") points at, which can't be had:
// GET <prefix>/<name> answers the VAST document of the data file videoads_<name>, its "{server}" replaced by this
// server's URL; 404 for an unknown name.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

public class VideoAds implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().replaceFirst("^/[^/]*/", "");
        String vast;
        try {
            vast = StandInServer.data("videoads_" + name);
        } catch (IOException e) {
            StandInServer.respond(exchange, 404, "text/plain", "no ad tag " + name);
            return;
        }
        StandInServer.respond(exchange, 200, "application/xml", vast.replace("{server}", StandInServer.url()));
    }
}
