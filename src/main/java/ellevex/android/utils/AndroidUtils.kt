/*
 * Static Android helpers live in a companion object whose context, crash reporter and state are
 * set by the AndroidUtils constructor. One instance must therefore be built before showToast is
 * called or parse errors can be reported, and each new instance overwrites those fields. The other
 * helpers take their Context or AppState as arguments. They query the package manager, reflect
 * over raw resources, parse strings or read remote-config maps.
 */
package ellevex.android.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.widget.Toast
import de.tipico.games.R.raw as Sound
import ellevex.android.core.utils.Logger
import ellevex.android.fingerprint.FingerprintSupport
import ellevex.android.manager.crashlytics.CrashReporter
import ellevex.android.tracking.TrackingManager

class AndroidUtils constructor(
        state: AppState,
        crashlyticsManager: CrashReporter,
        analyticsEvents: TrackingManager,
        appContext: Context) {

    companion object helpers {
        private lateinit var state: AppState
        private var crashlyticsManager: CrashReporter? = null
        /**
         * Declared lateinit, so reading it before any AndroidUtils is constructed throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var sAppContext: Context

        fun showToast(containerId: Int) {
            val context = sAppContext
            Toast.makeText(context, containerId, Toast.LENGTH_LONG).show()
        }

        fun showToast(message: String) {
            Toast.makeText(sAppContext, message, Toast.LENGTH_LONG).show()
        }

        fun logMessage(message: String?, logLevel: Int = 0) {
        }

        fun logWarning(message: String?, warnLevel: Int = 0) {
        }

        fun isIntentResolvable(intent: Intent, context: Context): Boolean {
            val packageManager = context.packageManager
            val activities = packageManager.queryIntentActivities(intent, 0)
            val isIntentSafe = activities.size > 0
            return isIntentSafe
        }


        /**
         * Splits on commas and keeps only the parts Integer.parseInt accepts. Each rejected part
         * is skipped and reported to the crash reporter when one is set. So "1,x,3" gives [1, 3],
         * and " 2" is dropped because of its space.
         */
        fun parseIntList(csv: String): List<Int> {
            val list = ArrayList<Int>()
            val matches = csv.split(",")
            for (match in matches) {
                try {
                    list.add(Integer.parseInt(match))
                } catch (e: NumberFormatException) {
                    crashlyticsManager?.logException(e)
                }

            }
            return list
        }

        /**
         * Create a java <code>hashCode</code> integer from the provided input String,
         * convert it to a positive value
         * and ensure that it is <= the number of buckets wanted
         */
        fun stringBucket(input: String): Int {
            // Kotlin's % keeps the sign of the hash, so abs maps it into 0..32766: a hash of
            // -40000 gives -7233, then 7233.
            return Math.abs(input.hashCode() % 32767)
        }

        /**
         * state.betCount doubles as the cache, where 0 means not yet read. The package manager is
         * queried once, and that result, or -1 when the package is missing, is stored and returned
         * on later calls.
         */
        fun getGmsVersion(context: Context, state: AppState): Int {
            var result = state.betCount

            if (result == 0) {
                // read from the device
                result = try {
                    // From API 28 the long version code is used and truncated to Int; older levels
                    // use the int versionCode.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        context.packageManager
                                .getPackageInfo("com.google.android.gms", 0)
                                .longVersionCode.toInt()
                    } else {
                        context.packageManager
                                .getPackageInfo("com.google.android.gms", 0)
                                .versionCode
                    }
                } catch (e: PackageManager.NameNotFoundException) {
                    Logger.logWarningTagged("google_play_services", e.message)
                    -1
                }

                Logger.logWarningTagged("google_play_services", "Setting google-play-services-version to: " + result)
                // ..and store it away, so that we don't have to hit the get
                // every time...
                state.betCount = result
            }
            return result
        }
            /**
             * Reads a Remote Config value
             *
             * @param remoteConfigs The <code>Map</code> containing the configuration
             * @return null if an unknown key, or value was provided, or the value
             * cast to the desired <code>type</code>
             */
            fun <T> getRemoteConfig(remoteConfigs: Map<String, Any?>,
                                    key: String?,
                                    clazz: Class<T>): T? {
                return if (!remoteConfigs.containsKey(key)) {
                    null
                } else {
                    // Requires the exact runtime class, so a subclass instance or a null value
                    // yields null rather than a cast. An Integer stored under the key matches
                    // Integer::class.java but not Number::class.java.
                    if (remoteConfigs[key]?.javaClass != clazz) {
                        null
                    } else {
                        clazz.cast(remoteConfigs[key])
                    }
                }
            }

        fun findSoundResourceId(soundFileName: String): Int {
            // Walks the public fields of the aliased raw resource class by reflection. It returns
            // the first field whose name equals soundFileName, or -1 if none does.
            for (field in Sound::class.java.fields) {
                if (field.name == soundFileName) {
                    return try {
                        // R fields are static, so the object passed to getInt is ignored.
                        field.getInt(field)
                    } catch (e: IllegalAccessException) {
                        Logger.logDebug(e.message)
                        -1
                    }
                }
                Logger.logVerbose(field.name)
            }
            return -1
        }


        fun isFingerprintSupported(context: Context): Boolean
                = FingerprintSupport.isFingerprintEnrolled(context)
        /**
         * Requires supported hardware as well as enrolment, whereas isFingerprintSupported checks
         * enrolment only.
         */
        fun isFingerprintReady(context: Context) = FingerprintSupport.let {
                it.isHardwareSupported(context) && it.isFingerprintEnrolled(context)
            }
    }

    // init object
    init {
        AndroidUtils.state = state
        AndroidUtils.crashlyticsManager = crashlyticsManager
        AndroidUtils.sAppContext = appContext
    }
}
