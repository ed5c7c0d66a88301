package de.valvidex.core.util;

import android.util.Log;

/**
 * The SDK's log of what the session does.
 */
public final class Analytics2 {

    public static final String TAG = "IDnowSDK";

    private Analytics2() {
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void logEvent(String event) {
        Log.i(TAG, event);
    }

    public static void logEvent(String event, String value) {
        Log.i(TAG, event + ": " + value);
    }
}
