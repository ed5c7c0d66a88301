/*
 * Supplies the protocol version string, which is read from the version key of a classpath
 * properties file on first use. The value is then cached in a static field and reused by later
 * callers, such as the bank transfer message constructors.
 */
package de.valvidex.ai.websocket.core;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Version {

    public static final String VERSION_PROPERTY_KEY = "version";
    public static final String VERSION_PROPERTY_FILE = "websocket_version.properties";
    public static final String VERSION_NOT_FOUND_MSG = "Could not determine version";

    /**
     * Stays null until a load succeeds, so a failed load is tried again on the next call.
     */
    public static String current = null;

    public static String getCurrent() {
        if (current == null) {
            try {
                Properties properties = new Properties();
                // If the resource is missing, the stream is null and load throws a
                // NullPointerException, which the IOException handler below does not catch.
                try (final InputStream is =
                        Version.class.getClassLoader().getResourceAsStream(VERSION_PROPERTY_FILE)) {
                    properties.load(is);
                }
                current = properties.getProperty(VERSION_PROPERTY_KEY);
                if (current == null) {
                    throw new RuntimeException(VERSION_NOT_FOUND_MSG);
                }
            } catch (IOException e) {
                throw new RuntimeException(VERSION_NOT_FOUND_MSG, e);
            }
        }
        return current;
    }

}
