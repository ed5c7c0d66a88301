/*
 * Assigns the supplied TrackingManager to the receiver's analyticsEvents field, replacing any
 * earlier value.
 */
package ellevex.android.receiver;

import ellevex.android.tracking.TrackingManager;

public final class ChooserReceiverFieldInjector {
    public static void injectTracker(ChooserReceiver chooserReceiver, TrackingManager trackingManager) {
        chooserReceiver.analyticsEvents = trackingManager;
    }
}
