package de.valvidex.sdk.util;

/**
 * Records the user's steps through the video ident screen as log events.
 */
public class Util_CustomLogData {
    private static final String LOGTAG = "CustomLogData";

    public static void recordEvent(String event) {
        Util_Log.i(LOGTAG, event);
    }
}
