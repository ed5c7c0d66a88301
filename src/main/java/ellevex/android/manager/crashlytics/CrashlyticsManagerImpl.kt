/*
 * Implements crash reporting by forwarding every call to the injected Integration, shaping tags
 * and strings into the message or exception forms it takes.
 */
package ellevex.android.manager.crashlytics

import ellevex.android.core.integrations.Integration

class CrashlyticsManagerImpl(private val systemServicesWrapper: Integration) : CrashReporter {
    /**
     * For tag "Auth" and message "x", this logs "E/Auth: x".
     */
    override fun logError(tag: String, logMessage: String) =
        log("E/$tag: $logMessage")

    override fun logTest(testMessage: Any) =
        systemServicesWrapper.log("Test $testMessage")

    override fun log(logMessage: String) =
        systemServicesWrapper.log(logMessage)

    /**
     * Wraps the text in a plain Exception so it takes the throwable path.
     */
    override fun logException(exceptionString: String) =
        logException(Exception(exceptionString))

    override fun logException(throwable: Throwable) =
        systemServicesWrapper.logError(throwable)

    override fun setUserId(userId: String) =
        systemServicesWrapper.identify(userId)
}
