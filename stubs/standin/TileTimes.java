// Stand-in for the map tile service's frame times (the weather tile service can't be had): GET <prefix>/<layer>/<past|future>
// answers {"times": [UTC ms, ...]}, oldest first, for the layers and times of data/tile_times.json: the past frames
// end at the last whole step before now, the future ones start one step after it. An unknown layer or time is a 404.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

public class TileTimes implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        try {
            JSONObject times = path.length == 4 ? new JSONObject(StandInServer.data("tile_times.json"))
                    .optJSONObject(path[2]) : null;
            JSONObject frames = times != null ? times.optJSONObject(path[3]) : null;
            if (frames == null) {
                StandInServer.respond(exchange, 404, "text/plain", "no such layer or time");
                return;
            }
            long step = frames.getLong("stepMinutes") * 60000L;
            long last = System.currentTimeMillis() / step * step;
            int count = frames.getInt("frames");
            JSONArray answer = new JSONArray();
            for (int i = 0; i < count; i++) {
                answer.put("past".equals(path[3]) ? last - step * (count - 1 - i) : last + step * (i + 1));
            }
            StandInServer.respond(exchange, 200, "application/json", new JSONObject().put("times", answer).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
