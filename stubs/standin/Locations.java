// Stand-in for the location search service (the WSI location "hinter", which can't be had): it answers from the
// places of data/locations.xml. GET <prefix>/search?q=NAME lists the places whose city begins with NAME (none for a
// blank name); GET <prefix>/nearest?lat=&lon= gives the place nearest to the position. The answer is XML.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Locations implements HttpHandler {

    private static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : (rawQuery == null ? "" : rawQuery).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String path = exchange.getRequestURI().getPath();
        StringBuilder answer = new StringBuilder("<locations>\n");
        if (path.endsWith("/search")) {
            String name = query.containsKey("q") ? query.get("q").trim().toLowerCase(Locale.US) : "";
            for (String place : places()) {
                if (!name.isEmpty() && attributes(place).get("city").toLowerCase(Locale.US).startsWith(name)) {
                    answer.append(place).append('\n');
                }
            }
        } else if (path.endsWith("/nearest") && query.containsKey("lat") && query.containsKey("lon")) {
            double lat = Double.parseDouble(query.get("lat"));
            double lon = Double.parseDouble(query.get("lon"));
            String nearest = null;
            double best = Double.MAX_VALUE;
            for (String place : places()) {
                Map<String, String> at = attributes(place);
                double dLat = Double.parseDouble(at.get("lat")) - lat;
                double dLon = (Double.parseDouble(at.get("lon")) - lon) * Math.cos(Math.toRadians(lat));
                if (dLat * dLat + dLon * dLon < best) {
                    best = dLat * dLat + dLon * dLon;
                    nearest = place;
                }
            }
            answer.append(nearest).append('\n');
        } else {
            StandInServer.respond(exchange, 404, "text/plain", "no such request");
            return;
        }
        StandInServer.respond(exchange, 200, "text/xml", answer.append("</locations>\n").toString());
    }

    private static String[] places() throws IOException {
        return StandInServer.data("locations.xml").replaceAll("(?s)</?locations>", "").trim().split("\n");
    }

    private static Map<String, String> attributes(String place) {
        Map<String, String> attributes = new HashMap<>();
        for (Matcher m = ATTRIBUTE.matcher(place); m.find(); ) {
            attributes.put(m.group(1), m.group(2));
        }
        return attributes;
    }
}
