package de.valvidex.sdk.util;

import android.util.Log;

/**
 * The video SDK's log lines, written to the device log under the caller's tag.
 */
public class Util_Log {

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
