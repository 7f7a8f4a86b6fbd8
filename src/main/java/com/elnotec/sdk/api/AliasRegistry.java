package com.elnotec.sdk.api;

import com.elnotec.sdk.events.PendingRequest;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's alias as the server holds it, and the metadata that goes with the registration.
 */
public class AliasRegistry {
    private static AliasRegistry instance;

    public List<PendingRequest> registrationMetadata = new ArrayList<>();

    private volatile String alias;

    public static AliasRegistry getInstance() {
        if (instance == null) {
            instance = new AliasRegistry();
        }
        return instance;
    }

    public JSONObject getMetadata() {
        Map<String, Object> metadata = new HashMap<>();
        for (PendingRequest entry : registrationMetadata) {
            metadata.put(entry.key, entry.value);
        }
        return new JSONObject(metadata);
    }

    public String getAlias() {
        return alias;
    }

    void setAlias(String alias) {
        this.alias = alias;
    }

    public void reset() {
        alias = null;
        registrationMetadata.clear();
    }
}
