// Stand-in for the weather service (current conditions, daily and hourly forecasts for a point), which can't be had:
// GET <prefix>?lat=&lon= answers with the weather of the nearest place of data/weather.json within 100 km, as JSON
// with temperatures in both units and its days and hours counted from now in the place's time zone; 404 when no
// place is near, 400 without a point.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

public class WeatherService implements HttpHandler {

    private static final double NEAR_KM = 100;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        double lat, lon;
        try {
            lat = Double.parseDouble(param(exchange, "lat"));
            lon = Double.parseDouble(param(exchange, "lon"));
        } catch (RuntimeException e) {
            StandInServer.respond(exchange, 400, "text/plain", "lat and lon are needed");
            return;
        }
        try {
            JSONObject place = nearestPlace(lat, lon);
            if (place == null) {
                StandInServer.respond(exchange, 404, "text/plain", "no weather near " + lat + "," + lon);
            } else {
                StandInServer.respond(exchange, 200, "application/json", weather(place).toString());
            }
        } catch (JSONException e) {
            StandInServer.respond(exchange, 500, "text/plain", e.toString());
        }
    }

    private static String param(HttpExchange exchange, String name) {
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return null;
    }

    private static JSONObject nearestPlace(double lat, double lon) throws IOException, JSONException {
        JSONArray places = new JSONObject(StandInServer.data("weather.json")).getJSONArray("places");
        JSONObject nearest = null;
        double nearestKm = NEAR_KM;
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            double km = distanceKm(lat, lon, place.getDouble("lat"), place.getDouble("lon"));
            if (km <= nearestKm) {
                nearest = place;
                nearestKm = km;
            }
        }
        return nearest;
    }

    /** The great-circle distance between the two points, in km. */
    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(a));
    }

    private static JSONObject weather(JSONObject place) throws JSONException {
        ZonedDateTime now = ZonedDateTime.now(ZoneId.of(place.getString("timeZone")));
        JSONObject current = record(place.getJSONObject("current"), now);
        JSONArray daily = new JSONArray();
        JSONArray days = place.getJSONArray("daily");
        for (int i = 0; i < days.length(); i++) {
            daily.put(record(days.getJSONObject(i), now.truncatedTo(ChronoUnit.DAYS).plusDays(i)));
        }
        JSONArray hourly = new JSONArray();
        JSONArray hours = place.getJSONArray("hourly");
        for (int i = 0; i < hours.length(); i++) {
            hourly.put(record(hours.getJSONObject(i), now.truncatedTo(ChronoUnit.HOURS).plusHours(i + 1)));
        }
        return new JSONObject().put("current", current).put("daily", daily).put("hourly", hourly);
    }

    /** The record with its time, and each temperature (a key ending in F) also in Celsius. */
    private static JSONObject record(JSONObject data, ZonedDateTime time) throws JSONException {
        JSONObject record = new JSONObject().put("validTime", time.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
        for (java.util.Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            record.put(key, data.get(key));
            if (key.endsWith("F")) {
                String celsius = key.substring(0, key.length() - 1) + "C";
                record.put(celsius, Math.round((data.getDouble(key) - 32) * 5 / 9));
            }
        }
        return record;
    }
}
