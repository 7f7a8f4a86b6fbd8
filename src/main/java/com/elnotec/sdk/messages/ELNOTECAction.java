package com.elnotec.sdk.messages;

import java.io.Serializable;

/**
 * An action (e.g. a message) the server attached to a signal.
 */
public class ELNOTECAction implements Serializable {
    private final String id;
    private final String correlationId;

    public ELNOTECAction(String id, String correlationId) {
        this.id = id;
        this.correlationId = correlationId;
    }

    public String getId() {
        return id;
    }

    public String getCorrelationId() {
        return correlationId;
    }
}
