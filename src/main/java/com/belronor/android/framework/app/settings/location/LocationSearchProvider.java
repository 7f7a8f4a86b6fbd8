package com.belronor.android.framework.app.settings.location;

import android.content.Context;
import android.util.Xml;

import com.belronor.android.framework.exception.ConnectionException;
import com.belronor.android.framework.exception.XmlParseException;
import com.belronor.android.framework.utils.ServiceUtils;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Finds places at the location service: by name, or the place at a position. The service answers in XML,
 * {@code <locations><location id="" city="" state="" country="" lat="" lon=""/>…</locations>}; its addresses are
 * the configuration's "searchUrl" and "nearestUrl". The calls block: they are made off the UI thread.
 */
public class LocationSearchProvider {

    private final String mSearchUrl;
    private final String mNearestUrl;

    public LocationSearchProvider(Context context, JSONObject config) {
        mSearchUrl = config.optString("searchUrl");
        mNearestUrl = config.optString("nearestUrl");
    }

    /** The places whose name matches the query. */
    public List<WSILocation> searchLocation(String query, Context context) throws ConnectionException, XmlParseException {
        try {
            return load(mSearchUrl + "?q=" + URLEncoder.encode(query, "UTF-8"));
        } catch (IOException e) {
            throw new ConnectionException(mSearchUrl, e);
        }
    }

    /** The place at the position, if the service knows one. */
    public List<WSILocation> searchLocationByCoordinates(double latitude, double longitude)
            throws ConnectionException, XmlParseException {
        return load(String.format(Locale.US, "%s?lat=%.5f&lon=%.5f", mNearestUrl, latitude, longitude));
    }

    private static List<WSILocation> load(String url) throws ConnectionException, XmlParseException {
        return parse(ServiceUtils.loadResourceAsString(url, "UTF-8"));
    }

    private static List<WSILocation> parse(String xml) throws XmlParseException {
        List<WSILocation> locations = new ArrayList<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "location".equals(parser.getName())) {
                    locations.add(new WSILocation(parser.getAttributeValue(null, "id"),
                            parser.getAttributeValue(null, "city"), parser.getAttributeValue(null, "state"),
                            parser.getAttributeValue(null, "country"),
                            Double.parseDouble(parser.getAttributeValue(null, "lat")),
                            Double.parseDouble(parser.getAttributeValue(null, "lon"))));
                }
            }
        } catch (XmlPullParserException | IOException | NumberFormatException | NullPointerException e) {
            throw new XmlParseException("location service answer can't be read", e);
        }
        return locations;
    }
}
