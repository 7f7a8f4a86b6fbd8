package com.elnotec.sdk.messages;

import java.io.Serializable;

/**
 * An event handed to the app (extra ROXConsts.EXTRA_EVENT_DATA): the action and the signal that triggered it.
 */
public class ROXEventInfo implements Serializable {
    private final ELNOTECAction action;
    private final ELNOTECSignal signal;

    public ROXEventInfo(ELNOTECAction action, ELNOTECSignal signal) {
        this.action = action;
        this.signal = signal;
    }

    public ELNOTECAction getELNOTECAction() {
        return action;
    }

    public ELNOTECSignal getELNOTECSignal() {
        return signal;
    }
}
