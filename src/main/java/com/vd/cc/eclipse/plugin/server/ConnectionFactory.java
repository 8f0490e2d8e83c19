package com.vd.cc.eclipse.plugin.server;

import com.vd.communication.CloudConnector;
import com.vd.communication.exception.CloudConnectorException;

import java.nio.file.Paths;

/**
 * Hands out the one connector to the generation server. The system property
 * {@value #SERVER_PROPERTY} names the server (the stand-in's settings file).
 */
public final class ConnectionFactory {

    public static final String SERVER_PROPERTY = "com.vd.cc-eclipse-plugin.server";

    /**
     * Created on first use and kept for the session; the class lock guards it.
     */
    private static CloudConnector connector = null;

    private ConnectionFactory() {
    }

    /**
     * synchronized, so concurrent jobs create only one connector. A missing property throws on
     * each call and caches nothing, so setting it later still works.
     */
    public static synchronized CloudConnector getConnector() throws CloudConnectorException {
        if (connector == null) {
            String server = System.getProperty(SERVER_PROPERTY);
            if (server == null) {
                throw new CloudConnectorException("No server is set: start with -D" + SERVER_PROPERTY + "=<settings file>");
            }
            // The property is read only once; changing it later does not affect the cached
            // connector.
            connector = new CloudConnector(Paths.get(server));
        }
        return connector;
    }
}
