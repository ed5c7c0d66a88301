/*
 * Starts App Center with its analytics and crash reporting services for the given application. It
 * then attaches the App Center tracker to the TrackingManager, so tracked events can also reach
 * it.
 */
package ellevex.android.integrations

import android.app.Application
import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.analytics.Analytics
import com.microsoft.appcenter.crashes.Crashes
import javax.inject.Inject
import ellevex.android.tracking.AppCenterTracker
import ellevex.android.tracking.TrackingManager

class AppCenterIntegration @Inject constructor(
    private val analyticsEvents: TrackingManager,
    private val appCenterTracker: AppCenterTracker
) {

    fun start(application: Application) {
        AppCenter.start(
            application,
            "YOUR_APP_CENTER_APP_SECRET",
            Analytics::class.java,
            Crashes::class.java
        )
        analyticsEvents.attachTracker(appCenterTracker)
    }
}
