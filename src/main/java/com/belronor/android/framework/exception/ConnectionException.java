package com.belronor.android.framework.exception;

/**
 * A service could not be reached, or did not answer with its data.
 */
public class ConnectionException extends Exception {

    public ConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
