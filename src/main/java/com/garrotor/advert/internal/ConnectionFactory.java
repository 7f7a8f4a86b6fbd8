package com.garrotor.advert.internal;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Opens the SDK's connections with its timeouts.
 */
public final class ConnectionFactory {
    private ConnectionFactory() {
    }

    public static URLConnection open(URL url, int timeoutSeconds) throws IOException {
        URLConnection connection = url.openConnection();
        connection.setConnectTimeout(timeoutSeconds * 1000);
        connection.setReadTimeout(timeoutSeconds * 1000);
        return connection;
    }
}
