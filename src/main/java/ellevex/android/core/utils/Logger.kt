/*
 * Thin wrapper over Timber. Each method forwards to the matching Timber level, and the tagged
 * variants set a tag that applies to the next call only. Nothing is output unless a Timber tree is
 * planted.
 */
package ellevex.android.core.utils

import timber.log.Timber

object Logger {

    fun logVerbose(message: String?) {
        Timber.v(message)
    }

    fun logDebug(message: String?) {
        Timber.d(message)
    }

    fun logInfoTagged(tag: String, message: String?) {
        Timber.tag(tag).i(message)
    }

    fun logDebugTagged(tag: String, message: String?) {
        Timber.tag(tag).d(message)
    }

    fun logWtfTagged(tag: String, message: String?) {
        Timber.tag(tag).wtf(message)
    }

    fun logWarningTagged(tag: String, message: String?) {
        Timber.tag(tag).w(message)
    }

    fun logErrorTagged(tag: String, message: String?, error: Throwable) {
        Timber.tag(tag).e(error, message)
    }

    fun logException(error: Throwable) {
        Timber.e(error)
    }
}

/**
 * Top-level aliases that let callers log without the Logger prefix; each one delegates to the
 * Logger method of the same name.
 */
fun logInfoTagged(tag: String, message: String?) = Logger.logInfoTagged(tag, message)

fun logWarningTagged(tag: String, message: String?) = Logger.logWarningTagged(tag, message)

fun logWtfTagged(tag: String, message: String?) = Logger.logWtfTagged(tag, message)

fun logErrorTagged(tag: String, message: String?, error: Throwable) = Logger.logErrorTagged(tag, message, error)
