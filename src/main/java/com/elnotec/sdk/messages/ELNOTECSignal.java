package com.elnotec.sdk.messages;

import java.io.Serializable;

/**
 * The signal (beacon or region) behind an event.
 */
public class ELNOTECSignal implements Serializable {
    private final String id;
    private final String typeDescription;

    public ELNOTECSignal(String id, String typeDescription) {
        this.id = id;
        this.typeDescription = typeDescription;
    }

    public String getId() {
        return id;
    }

    public String getTypeDescription() {
        return typeDescription;
    }
}
