package com.elnotec.sdk.events;

/**
 * A metadata entry waiting to go out with the next request.
 */
public class PendingRequest {
    public final String key;
    public final Object value;

    public PendingRequest(String key, Object value) {
        this.key = key;
        this.value = value;
    }
}
