/*
 * Configures and starts the Adjust SDK for the application. start builds a production config and,
 * for every product type except GAMES, adds an app secret chosen by product type. It then sets the
 * log level and attribution logging and hands the config to Adjust. Finally it registers activity
 * lifecycle callbacks that forward each activity pause and resume to Adjust.
 */
package ellevex.android.integrations

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAttribution
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.LogLevel
import com.adjust.sdk.OnAttributionChangedListener
import javax.inject.Inject
import ellevex.android.core.utils.AppConfig
import ellevex.android.core.utils.Logger
import ellevex.android.core.utils.ProductType

class AdjustIntegration @Inject constructor(
    private val application: Application
) {
    companion object {
        // Adjust app secrets per product and build flavor
        private val sportSecretPartner = listOf(0L, 0L, 0L, 0L, 0L)
        /**
         * Each list holds the five values passed in order to AdjustConfig.setAppSecret: the secret
         * id at index 0, then the four info parts.
         */
        private val sportSecretMain = listOf(0L, 0L, 0L, 0L, 0L)
        private val casinoSecret = listOf(0L, 0L, 0L, 0L, 0L)
        private val b6SecretPartner = listOf(0L, 0L, 0L, 0L, 0L)
        private val b6SecretMain = listOf(0L, 0L, 0L, 0L, 0L)
    }

    /**
     * Only pause and resume do anything; the other overrides are empty because the interface
     * requires all of them.
     */
    private class AdjustLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        }

        override fun onActivityPaused(activity: Activity) {
            Adjust.onPause()
        }

        override fun onActivityResumed(activity: Activity) {
            Adjust.onResume()
        }

        override fun onActivityDestroyed(activity: Activity) {
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityStarted(activity: Activity) {
        }

        override fun onActivityStopped(activity: Activity) {
        }
    }

    /**
     * A single shared instance is enough since it keeps no state; a null attribution is logged as
     * the text "null".
     */
    private object AdjustAttributionLogger : OnAttributionChangedListener {
        override fun onAttributionChanged(attribution: AdjustAttribution?) {
            Logger.logInfoTagged("Adjust", "Adjust attribution: $attribution")
        }
    }

    /**
     * Picks the secret list by product type. CASINO has one list, while SPORT and B6 choose
     * between partner and main lists. A product type with no branch leaves the config without any
     * secret.
     */
    private fun applyAppSecret(config: AdjustConfig) {
        // the build flavor is fixed at compile time
        when (AppConfig.getProductType()) {
            ProductType.SPORT -> {
                // Both sides are string literals, so the branch is settled when the code is built.
                // As written, SPORT and B6 take the main-brand list.
                if ("mainbrand" == "partnerbrand") {
                    config.setAppSecret(
                        sportSecretPartner[0],
                        sportSecretPartner[1],
                        sportSecretPartner[2],
                        sportSecretPartner[3],
                        sportSecretPartner[4]
                    )
                } else if ("mainbrand" == "mainbrand") {
                    config.setAppSecret(
                        sportSecretMain[0],
                        sportSecretMain[1],
                        sportSecretMain[2],
                        sportSecretMain[3],
                        sportSecretMain[4]
                    )
                }
            }
            ProductType.CASINO -> {
                config.setAppSecret(
                    casinoSecret[0],
                    casinoSecret[1],
                    casinoSecret[2],
                    casinoSecret[3],
                    casinoSecret[4]
                )
            }
            ProductType.B6 -> {
                if ("mainbrand" == "partnerbrand") {
                    config.setAppSecret(
                        b6SecretPartner[0],
                        b6SecretPartner[1],
                        b6SecretPartner[2],
                        b6SecretPartner[3],
                        b6SecretPartner[4]
                    )
                } else {
                    config.setAppSecret(
                        b6SecretMain[0],
                        b6SecretMain[1],
                        b6SecretMain[2],
                        b6SecretMain[3],
                        b6SecretMain[4]
                    )
                }
            }
            else -> {
            }
        }
    }

    fun start() {
        val adjustConfig = AdjustConfig(application, "YOUR_ADJUST_APP_TOKEN", AdjustConfig.ENVIRONMENT_PRODUCTION)
        when (AppConfig.getProductType()) {
            ProductType.GAMES -> {
                // games use no app secret
            }
            else -> applyAppSecret(adjustConfig)
        }
        adjustConfig.setLogLevel(LogLevel.DEBUG)
        adjustConfig.setOnAttributionChangedListener(AdjustAttributionLogger)
        // All config setters above run before this call, which takes the finished config.
        Adjust.onCreate(adjustConfig)
        // Activities resumed before this registration are not forwarded. Each call to start
        // registers another callback object, so start should run once, early in the application's
        // life.
        application.registerActivityLifecycleCallbacks(AdjustLifecycleCallbacks())
    }
}
