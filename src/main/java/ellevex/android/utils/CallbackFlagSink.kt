/*
 * Exposes a single setFlag entry point taking a boolean callback flag.
 */
package ellevex.android.utils

class CallbackFlagSink {
    fun setFlag(isCallback: Boolean) {
    }
}
