package com.belronor.android.framework.exception;

/**
 * A service could not be read: no connection, or it answered with an error.
 */
public class ConnectionException extends Exception {

    public ConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
