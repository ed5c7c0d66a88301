/*
 * Writes a TrackingManager straight into an EnableFingerprintFragment's analyticsEvents field,
 * storing the value exactly as given.
 */
package ellevex.android.fingerprint;

import ellevex.android.tracking.TrackingManager;

public final class BottomSheetFieldInjector {

    public static void setTracking(EnableFingerprintFragment instance, TrackingManager tracking) {
        instance.analyticsEvents = tracking;
    }
}
