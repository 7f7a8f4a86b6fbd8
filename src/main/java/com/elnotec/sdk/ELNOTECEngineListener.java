package com.elnotec.sdk;

/**
 * Told when the ELNOTEC engine has started (its service is connected) and when it stopped.
 */
public interface ELNOTECEngineListener {

    void onELNOTECEngineStarted();

    void onELNOTECEngineStopped();
}
