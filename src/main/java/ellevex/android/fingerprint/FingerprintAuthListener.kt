/*
 * Callbacks through which a biometric prompt reports its outcomes.
 */
package ellevex.android.fingerprint

interface FingerprintAuthListener {
    fun onSucceeded()
    fun onCancel()
    fun onFailed()
    fun onError(errorCode: Int)
    fun onUnavailable()
}
