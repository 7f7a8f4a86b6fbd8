package com.elnotec.system.classes;

/**
 * Reports the outcome of a call to the ELNOTEC server.
 */
public interface ELNOTECStatusCallback {

    void onSuccess(String message);

    void onFailure(String message);
}
