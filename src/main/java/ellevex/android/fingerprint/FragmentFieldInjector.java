/*
 * Assigns the tracking and crash-reporting dependencies directly into a
 * FingerprintDialogFragment's fields, with one static setter per field, storing each value as
 * given.
 */
package ellevex.android.fingerprint;

import ellevex.android.manager.crashlytics.CrashReporter;
import ellevex.android.tracking.TrackingManager;

public final class FragmentFieldInjector {

    public static void setTracking(FingerprintDialogFragment instance, TrackingManager tracking) {
        instance.analyticsEvents = tracking;
    }

    public static void setManager(FingerprintDialogFragment instance, CrashReporter manager) {
        instance.crashlyticsManager = manager;
    }
}
