// Stand-in for the traffic service's incidents (the traffic service can't be had): GET <prefix>/incidents?lat=..&lon=..
// answers {"incidents": [{"lat", "lon", "type", "severity", "description"}, ...]}: the incidents of
// data/traffic_incidents.json that lie within the service's area (50 km) around the asked point.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class TrafficIncidents implements HttpHandler {

    private static final double AREA_RADIUS_KM = 50;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(parts[0], parts.length > 1 ? parts[1] : "");
        }
        if (!exchange.getRequestURI().getPath().endsWith("/incidents") || !query.containsKey("lat") || !query.containsKey("lon")) {
            StandInServer.respond(exchange, 400, "text/plain", "GET incidents?lat=..&lon=..");
            return;
        }
        try {
            double lat = Double.parseDouble(query.get("lat"));
            double lon = Double.parseDouble(query.get("lon"));
            JSONArray incidents = new JSONArray(StandInServer.data("traffic_incidents.json"));
            JSONArray answer = new JSONArray();
            for (int i = 0; i < incidents.length(); i++) {
                JSONObject incident = incidents.getJSONObject(i);
                if (WeatherService.distanceKm(lat, lon, incident.getDouble("lat"), incident.getDouble("lon")) <= AREA_RADIUS_KM) {
                    answer.put(incident);
                }
            }
            StandInServer.respond(exchange, 200, "application/json", new JSONObject().put("incidents", answer).toString());
        } catch (NumberFormatException | JSONException e) {
            StandInServer.respond(exchange, 400, "text/plain", "bad request: " + e.getMessage());
        }
    }
}
