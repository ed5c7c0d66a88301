/*
 * Shows a bottom sheet that asks whether to turn on fingerprint login, and reports the choice both
 * to a FingerprintListener supplied by the host and to analytics. The secondary button has two
 * states, "Not now" and "Continue", and its content description records which one it is in.
 * Tapping the enable button switches it from the first state to the second. Buttons are wired in
 * onActivityCreated, after onCreateView has inflated the layout, so the view binding can be read
 * there.
 */
package ellevex.android.fingerprint

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.collection.arrayMapOf
import de.tipico.games.R
import javax.inject.Inject
import ellevex.android.databinding.FingerprintEnableBinding
import ellevex.android.tracking.TrackingManager
import ellevex.android.utils.viewBinding

class EnableFingerprintFragment : FingerprintBottomSheet() {

    @Inject
    lateinit var analyticsEvents: TrackingManager
    /**
     * Callbacks are called with ?. so they are skipped while no listener is set, for example after
     * a configuration change until the host calls setListener again.
     */
    private var listener: FingerprintListener? = null
    private val binding by viewBinding(FingerprintEnableBinding::bind)

    fun setListener(listener: FingerprintListener?) {
        this.listener = listener
    }

    /**
     * Every status goes out under the same "touch_id_enable" event, with only the
     * "touch_id_status" value differing: "not now" or "enabled".
     */
    private fun trackFingerprintStatus(status: String) {
        analyticsEvents.trackEventWithParams(
            "touch_id_enable",
            arrayMapOf("touch_id_status" to status)
        )
    }

    private fun trackNotNow() = trackFingerprintStatus("not now")

    private fun trackEnabled() = trackFingerprintStatus("enabled")

    private fun setupButtons() {
        with(binding) {
            enableFingerprintStatusText.setText(R.string.want_to_enable_fingerprint)
            secondaryButton.apply {
                setText(R.string.not_now)
                contentDescription = CONTENT_DISCRIPTION_NOT_NOW_BUTTON
                // The description is read when the click happens, not at setup. That lets one
                // handler serve both states: before enabling it calls onDismiss and tracks "not
                // now", and after enabling it calls onContinue and tracks nothing.
                setOnClickListener { v ->
                    when (v.contentDescription.toString()) {
                        CONTENT_DISCRIPTION_CONTINUE_BUTTON -> listener?.onContinue()
                        CONTENT_DISCRIPTION_NOT_NOW_BUTTON -> {
                            listener?.onDismiss()
                            trackNotNow()
                        }
                    }
                    // Whichever state the button is in, the sheet closes; an unknown description
                    // still dismisses without a callback.
                    dismiss()
                }
            }

            enableFingerprintButton.apply {
                visibility = View.VISIBLE
                setOnClickListener {
                    // Hiding the enable button means onEnabled and the "enabled" event fire at
                    // most once per view. The sheet then stays open until the secondary button,
                    // now reading "Continue", is tapped.
                    enableFingerprintButton.visibility = View.GONE
                    secondaryButton.apply {
                        setText(R.string.text_continue)
                        contentDescription = CONTENT_DISCRIPTION_CONTINUE_BUTTON
                    }
                    enableFingerprintStatusText.setText(R.string.fingerprint_is_enabled)
                    fingerprintIconImage.visibility = View.INVISIBLE
                    fingerprintSuccessImage.visibility = View.VISIBLE
                    listener?.onEnabled()
                    trackEnabled()
                }
            }
        }
    }

    // region Override methods

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_enable_fingerprint, container, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The listener is set through a setter and is not saved in the state bundle. The instance is
        // not retained, so after a configuration change MainActivity sets the listener again.
        retainInstance = false
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupButtons()
    }

    // endregion

    companion object {
        /**
         * The two values must stay distinct, because the secondary button's click handler tells
         * its states apart by them.
         */
        private const val CONTENT_DISCRIPTION_NOT_NOW_BUTTON = "not_now"
        private const val CONTENT_DISCRIPTION_CONTINUE_BUTTON = "continue"
    }
}
