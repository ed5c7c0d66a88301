/*
 * Static setters that write a TrackingManager into a RateDialogFragment's analyticsEvents field
 * and an AppSettings into its appSettings field, with no null checks.
 */
package ellevex.android.views;

import ellevex.android.tracking.TrackingManager;
import ellevex.android.utils.AppSettings;

public final class ViewFieldInjector {
    public static void setTracker(RateDialogFragment rateDialogFragment, TrackingManager trackingManager) {
        rateDialogFragment.analyticsEvents = trackingManager;
    }

    public static void setFormatter(RateDialogFragment rateDialogFragment, AppSettings appSettings) {
        rateDialogFragment.appSettings = appSettings;
    }
}
