package ellevex.android.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import ellevex.android.fingerprint.FingerprintPresenter

/**
 * Reacts to screen on/off broadcasts.
 *
 *
 * On screen unlocked: enable the fingerprint logic and show the pending
 * fingerprint authentication.
 *
 *
 * On screen off: disable fingerprint logic till the screen is unlocked again
 */
class PhoneUnlockedReceiver(private val fingerprintController: FingerprintPresenter) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        intent?.let {
            when {
                // equals on a null action returns false, so an intent without an action matches
                // neither branch and is ignored.
                it.action.equals(Intent.ACTION_USER_PRESENT) -> {
                    fingerprintController.setEnabled(true)
                    fingerprintController.showPendingFingerprint()
                }
                // Fingerprint stays disabled until ACTION_USER_PRESENT, which arrives only after
                // the keyguard is dismissed.
                it.action.equals(Intent.ACTION_SCREEN_OFF) -> {
                    fingerprintController.setEnabled(false)
                }
            }
        }
    }
}
