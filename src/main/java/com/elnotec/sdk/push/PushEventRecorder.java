package com.elnotec.sdk.push;

import com.elnotec.sdk.events.EventHub;
import com.elnotec.system.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the server that a push of an opportunity was received.
 */
public class PushEventRecorder {

    public static void record(int opportunityId) {
        try {
            JSONObject event = new JSONObject();
            event.put("event_type", "push_received");
            event.put("opportunity_id", opportunityId);
            EventHub.getInstance().getRecorder().send(event);
        } catch (JSONException e) {
            Logger.error("Couldn't create push event, json exception", e);
        }
    }
}
