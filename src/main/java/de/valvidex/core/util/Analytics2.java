/*
 * Writes SDK messages, events and step timings to the Android log under one tag. A timing is a
 * start time from the elapsed realtime clock, stored by name. Stopping that name removes it and
 * logs the difference, while flush reports the timings still open without ending them. Many
 * methods are alternative names that forward to log, logEvent, startTimer or stopTimer, and a set
 * of builders turns a session state into event and message texts. The current screen name is
 * shared static state: it is set when a screen starts and read when one stops.
 */
package de.valvidex.core.util;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.dto.SessionFrameHolder;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The SDK's log of what the session does: messages and events, and how long screens and steps
 * take (a timing starts under a name and its duration is logged when it stops).
 */
public final class Analytics2 {

    public static final String TAG = "IDnowSDK";

    /**
     * Set when the ident screen initializes the log for a customer whose client info carries
     * insights settings (SessionFrameHolder.customLog).
     */
    public static final AtomicBoolean enabled = new AtomicBoolean(false);

    /**
     * Maps each name to its start time in elapsedRealtime milliseconds; that clock counts sleep
     * and ignores wall-clock changes. The concurrent map lets timings start and stop from
     * different threads.
     */
    public static final Map<String, Long> timings = new ConcurrentHashMap<>();

    /**
     * Holds the last screen passed to registerLifecycle or onActivityStart. It is null before
     * then, so an earlier stop logs null.
     */
    public static String currentScreen;

    private Analytics2() {
    }

    public static void initialize(Context context) {
        // Enabled only if the session frame holder has custom log settings at this moment; each
        // later call evaluates this again.
        enabled.set(SessionFrameHolder.getInstance().customLog != null);
        log("Log started for " + context.getClass().getSimpleName());
    }

    public static void registerLifecycle(Activity activity) {
        currentScreen = activity.getClass().getSimpleName();
    }

    public static void initScreen(Activity activity) {
        registerLifecycle(activity);
    }

    public static void initLogging(Context context) {
        initialize(context);
    }

    public static void onActivityStart(Activity activity) {
        currentScreen = activity.getClass().getSimpleName();
        log("Screen started: " + currentScreen);
    }

    public static void startScreen(Activity activity) {
        onActivityStart(activity);
    }

    public static void onActivityStop() {
        log("Screen stopped: " + currentScreen);
    }

    /**
     * Logs every timing still running, with how long it has run so far.
     */
    public static void flush() {
        // Entries stay in the map, so a later stopTimer still reports the full duration.
        long now = SystemClock.elapsedRealtime();
        for (Map.Entry<String, Long> timing : timings.entrySet()) {
            log(timing.getKey() + " running " + (now - timing.getValue()) + " ms");
        }
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void logMessage(String message) {
        log(message);
    }

    public static void logInfo(String message) {
        log(message);
    }

    public static void logError(String event, String message) {
        // Errors log at error level; every other method in this class ends in log and so logs at
        // info level.
        Log.e(TAG, event + ": " + message);
    }

    public static void logEvent(String event) {
        log("Event " + event);
    }

    public static void logEvent(String event, String value) {
        log("Event " + event + ": " + value);
    }

    public static void logEventWithValue(String event, String value) {
        logEvent(event, value);
    }

    public static void trackEvent(String event) {
        logEvent(event);
    }

    public static void trackEventWithItems(String event, List<?> items) {
        // The list is logged by its string form, such as [a, b]; a null list logs null.
        logEvent(event, String.valueOf(items));
    }

    /**
     * Starts the timing of a screen or step; starting it again restarts it.
     */
    public static void startTimer(String name) {
        // put replaces an earlier start under the same name, so only the latest start counts.
        timings.put(name, SystemClock.elapsedRealtime());
    }

    /**
     * Logs how long the named timing ran and ends it; a timing that was never started logs
     * nothing.
     */
    public static void stopTimer(String name) {
        // remove reads and ends the timing in one step, so a second stop of the same name finds
        // nothing. A timing started at 10000 and stopped at 12500 logs "name took 2500 ms".
        Long started = timings.remove(name);
        if (started != null) {
            log(name + " took " + (SystemClock.elapsedRealtime() - started) + " ms");
        }
    }

    /**
     * This and the following start methods up to trackTimestamp only forward to startTimer, so
     * they all share one timing per name.
     */
    public static void startTiming(String name) {
        startTimer(name);
    }

    public static void startTrace(String name) {
        startTimer(name);
    }

    public static void startScreen(String name) {
        startTimer(name);
    }

    public static void startScreenTrace(String name) {
        startTimer(name);
    }

    public static void logScreenView(String name) {
        startTimer(name);
    }

    public static void trackScreen(String name) {
        startTimer(name);
    }

    public static void trackTimestamp(String name) {
        startTimer(name);
    }

    /**
     * This and the following stop methods up to trackStep forward to stopTimer. Starting under one
     * alias and stopping under another works as long as the name matches.
     */
    public static void stopTiming(String name) {
        stopTimer(name);
    }

    public static void stopTrace(String name) {
        stopTimer(name);
    }

    public static void endTrace(String name) {
        stopTimer(name);
    }

    public static void endScreen(String name) {
        stopTimer(name);
    }

    public static void stopScreenTrace(String name) {
        stopTimer(name);
    }

    public static void logScreenEnd(String name) {
        stopTimer(name);
    }

    public static void trackStep(String name) {
        stopTimer(name);
    }

    /**
     * States are written in their string form; a state that prints as X with fragment type 2 gives
     * "TS_X screen 2".
     */
    public static String screenName(SessionState state, int fragmentType) {
        return "TS_" + state + " screen " + fragmentType;
    }

    public static String screenTraceName(SessionState state, int fragmentType) {
        return screenName(state, fragmentType);
    }

    public static String eventName(SessionState state) {
        return state + "_Cancel";
    }

    public static String stateEventName(SessionState state) {
        return state + "_Close";
    }

    public static String continueEventName(SessionState state) {
        return state + "_Continue Button";
    }

    public static String closeEventName(SessionState state) {
        return state + "_Close Button";
    }

    public static String continueClickEvent(SessionState state) {
        return continueEventName(state);
    }

    public static String closeClickEvent(SessionState state) {
        return closeEventName(state);
    }

    public static String captureClickEvent(SessionState state) {
        return state + "_Capture Button";
    }

    public static String retakeClickEvent(SessionState state) {
        return state + "_Retake Button";
    }

    public static String captureScreenEvent(SessionState state) {
        return state + " capture screen shown";
    }

    public static String previewScreenEvent(SessionState state) {
        return state + " preview screen shown";
    }

    /**
     * These message builders end with an asterisk, which is part of the logged text.
     */
    public static String documentCaptureStartedMessage(SessionState state) {
        return "Document capture " + state + " started*";
    }

    public static String documentCaptureFinishedMessage(SessionState state) {
        return "Document capture " + state + " finished*";
    }

    public static String describeTrackingStart(SessionState state) {
        return "Tracking confirmation " + state + " started*";
    }

    public static String describeTrackingFinish(SessionState state) {
        return "Tracking confirmation " + state + " finished*";
    }

    public static String describeClassificationStart(SessionState state) {
        return "Classification " + state + " started*";
    }

    public static String describeClassificationFinish(SessionState state) {
        return "Classification " + state + " finished*";
    }

    public static String ocrStartedMessage(SessionState state) {
        return "OCR " + state + " started*";
    }

    public static String ocrFinishedMessage(SessionState state) {
        return "OCR " + state + " finished*";
    }
}
