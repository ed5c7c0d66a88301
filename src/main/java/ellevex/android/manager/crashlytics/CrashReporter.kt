/*
 * Declares the logging, exception and user-identification calls a crash reporter offers.
 */
package ellevex.android.manager.crashlytics

interface CrashReporter {

    fun log(logMessage: String)
    fun logError(tag: String, logMessage: String)
    fun logTest(testMessage: Any)
    fun logException(exceptionString: String)
    fun logException(throwable: Throwable)
    fun setUserId(userId: String)

    /**
     * Named empty companion, so extensions can hang off the interface.
     */
    companion object CrashReporterHolder
}
