package ellevex.android.core.utils

import timber.log.Timber

/**
 * Static wrappers over Timber so callers need not depend on it directly.
 */
object Logger {

    fun logVerbose(message: String) {
    }

    fun logDebug(message: String) {
        Timber.a(message)
    }

    fun logInfoTagged(tag: String, message: String) {
    }

    fun logDebugTagged(tag: String, message: String) {
    }

    fun logWtfTagged(tag: String, message: String) {
        Timber.a(tag, message)
    }

    fun logWarningTagged(tag: String, message: String) {
        Timber.c(tag, message)
    }

    /**
     * Passes the throwable along so its stack trace is logged with the message.
     */
    fun logErrorTagged(tag: String, message: String, error: Throwable) {
        Timber.a(tag, message, error)
    }

    fun logException(error: Throwable) {
        Timber.b(error)
    }
}
