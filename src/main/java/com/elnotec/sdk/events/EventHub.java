package com.elnotec.sdk.events;

import com.elnotec.sdk.actions.SignalDescriptor;
import com.elnotec.sdk.api.ApiClient;
import com.elnotec.system.logging.Logger;
import com.elnotec.system.util.Timestamp;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the visit metadata and sends events, each with that metadata, to the server.
 */
public class EventHub {
    private static EventHub instance;

    private final Map<String, Object> metadata = new HashMap<>();
    private final Recorder recorder = new Recorder();

    public static EventHub getInstance() {
        if (instance == null) {
            instance = new EventHub();
        }
        return instance;
    }

    public synchronized void addMetadata(String key, Object value) {
        metadata.put(key, value);
    }

    public synchronized void reset() {
        metadata.clear();
    }

    public Recorder getRecorder() {
        return recorder;
    }

    public class Recorder {

        public void recordAction(String outcome, String actionId, String correlationId, SignalDescriptor signal, boolean reportedByApp) {
            try {
                JSONObject event = new JSONObject();
                event.put("event_type", "action");
                event.put("outcome", outcome);
                event.put("action_id", actionId);
                event.putOpt("correlation_id", correlationId);
                event.put("signal", new JSONObject().putOpt("id", signal.id).putOpt("type", signal.type));
                event.put("reported_by_app", reportedByApp);
                send(event);
            } catch (JSONException e) {
                Logger.error("Couldn't create action event, json exception", e);
            }
        }

        public void send(final JSONObject event) throws JSONException {
            synchronized (EventHub.this) {
                event.put("metadata", new JSONObject(metadata));
            }
            event.put("ts", Timestamp.now());
            ApiClient.getInstance().post("<api_root>/devices/<device_id>/events", event, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    Logger.debug("Event sent: " + event.optString("event_type"));
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    Logger.warn("Event could not be sent: " + ApiClient.errorMessage(responseBody, error));
                }
            });
        }
    }
}
