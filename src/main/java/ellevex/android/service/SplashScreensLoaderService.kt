/*
 * A Hilt-injected service that, on Android O and later, puts itself in the foreground as soon as
 * it is created, showing a fixed download notification. Handling an intent only writes an info log
 * line. The Hilt base must inject the fields before they are used, which happens in the
 * super.onCreate call.
 */
package ellevex.android.service

import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import dagger.hilt.android.AndroidEntryPoint
import de.valvidex.sdk.R
import javax.inject.Inject
import ellevex.android.core.integrations.Integration
import ellevex.android.core.utils.Logger
import ellevex.android.manager.crashlytics.CrashReporter
import ellevex.android.manager.splash.SplashScreenManager
import ellevex.android.tracking.TrackingManager
import ellevex.android.utils.PreferenceStore

@AndroidEntryPoint
class SplashScreensLoaderService : Hilt_SplashScreensLoaderService(TAG) {

    @Inject
    lateinit var storageHelper: PreferenceStore
    @Inject
    lateinit var downloadManager: SplashScreenManager
    @Inject
    lateinit var analyticsEvents: TrackingManager
    @Inject
    lateinit var crashlyticsManager: CrashReporter
    @Inject
    lateinit var integrations: Integration

    override fun onCreate() {
        super.onCreate()
        // Only from Android O is the service promoted to the foreground. It uses notification id 1
        // on the "default" channel with fixed title and text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val mBuilder = NotificationCompat.Builder(applicationContext, "default")
            mBuilder.setContentTitle("Downloading Image")
                .setContentText("Done downloading Image")
                .setSmallIcon(R.mipmap.ic_launcher)
            startForeground(1, mBuilder.build())
        }
    }

    /**
     * The intent may be null and is not read; each delivered intent just logs one line.
     */
    override fun onHandleIntent(intent: Intent?) {
        Logger.logInfoTagged(TAG, "Trying to load extra splash screens from firebase file storage")
    }

    companion object {
        private val TAG = SplashScreensLoaderService::class.java.simpleName
    }
}
