package com.elnotec.sdk.reporting;

import com.elnotec.sdk.api.ApiClient;
import com.elnotec.sdk.location.RoxLocation;
import com.elnotec.system.logging.Logger;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the device's locations to the server, trying up to the given number of times.
 */
public class RemoteLocationReporter {
    public static RemoteLocationReporter instance;

    public enum LocationReportType {
        REMOTEREQUEST,
        OPPORTUNISTIC
    }

    public void report(final RoxLocation location, final LocationReportType type, final int attempts) {
        JSONObject report = new JSONObject();
        try {
            report.put("report_type", type.name().toLowerCase(Locale.US));
            report.put("location", location.toJson());
        } catch (JSONException e) {
            Logger.error("Couldn't create location report, json exception", e);
            return;
        }
        ApiClient.getInstance().post("<api_root>/devices/<device_id>/locations", report, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Logger.debug("Location reported");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Logger.warn("Location report failed: " + ApiClient.errorMessage(responseBody, error));
                if (attempts > 1) {
                    report(location, type, attempts - 1);
                }
            }
        });
    }
}
