/*
 * Callbacks through which the fingerprint enable sheet reports enabling, continuing after
 * enabling, and declining.
 */
package ellevex.android.fingerprint

interface FingerprintListener {
    fun onEnabled()
    fun onContinue()
    fun onDismiss()
}
