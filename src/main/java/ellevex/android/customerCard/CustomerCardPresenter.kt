/*
 * Shows a stored customer card as a QR code in a full-screen portrait dialog, or a no-card screen
 * whose button launches a barcode scanner. A scanned value goes to processBarcode. If it matches
 * the expected formats, it is stored under a key tied to the login token. Either way, show runs
 * again and rebuilds the dialog. The single dialog lives in the companion field currentDialog:
 * show replaces it, and showUsername and the delete listener later fill it in. Each screen and
 * button records an analytics event.
 */
package ellevex.android.customerCard

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.net.Uri
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException

import de.tipico.games.R

import java.util.EnumMap

import kotlinx.coroutines.Dispatchers

import ellevex.android.activities.MainActivity
import ellevex.android.core.manager.SettingsStore
import ellevex.android.core.utils.Logger
import ellevex.android.tracking.TrackingManager
import ellevex.android.utils.AndroidUtils
import ellevex.android.utils.AppState
import ellevex.android.utils.PreferenceStore
import com.google.zxing.integration.android.IntentIntegrator as BarcodeScanner
import ellevex.android.zxing.src.com.journeyapps.barcodescanner.CaptureActivity

class CustomerCardPresenter(
        private val state: AppState,
        private val analyticsEvents: TrackingManager,
        private val reThinkPreferencesManager: SettingsStore,
        private val preferences: PreferenceStore
) : CustomerCardScreen {

    companion object {
        /**
         * Holds at most one open card dialog across presenter instances. show dismisses the old
         * one before creating the next, and showUsername looks up its views here.
         */
        @SuppressLint("StaticFieldLeak")
        private var currentDialog: Dialog? = null
    }

    /**
     * Encodes with UTF-8 and a margin of 2 into a square matrix of dimension by dimension, then
     * copies it pixel by pixel, so a dimension of 300 means 90,000 setPixel calls.
     */
    @Throws(WriterException::class)
    private fun createQrBitmap(contents: String, dimension: Int): Bitmap {
        val hints = EnumMap<EncodeHintType, Any>(EncodeHintType::class.java)
        hints[EncodeHintType.CHARACTER_SET] = "UTF-8"
        hints[EncodeHintType.MARGIN] = 2

        val result = MultiFormatWriter().encode(contents, BarcodeFormat.QR_CODE, dimension, dimension, hints)

        val bitmap = Bitmap.createBitmap(dimension, dimension, Bitmap.Config.ARGB_8888)
        for (x in 0 until dimension) {
            for (y in 0 until dimension) {
                // Unset modules become transparent rather than white, so the view background shows
                // behind the code.
                bitmap.setPixel(x, y, if (result.get(x, y)) Color.BLACK else Color.TRANSPARENT)
            }
        }

        return bitmap
    }

    private fun getCardDownloadUrl(uuid: String, barcode: String): String {
        val base = state.whitelist
        // A null or empty whitelist yields an empty string. For null, base?.isNullOrEmpty() is
        // null, and null != false is true. PkpassClickListener treats an empty result as no link.
        if (base?.isNullOrEmpty() != false) {
            return ""
        }

        // Builds base?uuid=...&barcode=... with the values inserted as given. The only caller
        // passes the username as uuid.
        val url = "$base?uuid=$uuid&barcode=$barcode"
        Logger.logInfoTagged("getCardDownloadUrl", url)
        return url
    }

    /**
     * Appending the login token keeps a separate card for each token, and a null token inserts the
     * text null. processBarcode writes this key, show and showUsername read it, and delete removes
     * it.
     */
    private fun getBarcodeKey() = "CUSTOMER_CARD_BACODE_KEY${state.loginToken}"

    private fun createNoCardView(parent: Activity, dialog: Dialog?): View {

        analyticsEvents.trackEvent("cc_show_no_card_screen")

        val view = parent.layoutInflater.inflate(R.layout.fragment_no_customer_card, null)

        val addCardButton = view.findViewById<View>(R.id.add_card_button)
        // Adding a card starts the scanner rather than a form.
        addCardButton.setOnClickListener {
            analyticsEvents.trackEvent("cc_no_card_screen_add_card")
            openScanner(parent)
        }

        return view
    }

    private fun showQrCode(parent: Activity, barcode: String, view: View) {

        val qrImage = view.findViewById<ImageView>(R.id.qr_img)

        val barcodeType = BarcodeFormat.QR_CODE
        try {
            if (barcodeType == BarcodeFormat.QR_CODE) {
                // The dimension resource is converted to whole pixels and used for both width and
                // height of the square bitmap.
                val dimension = parent.resources.getDimension(R.dimen.qr_display_height).toInt()
                val qrBitmap = createQrBitmap(barcode, dimension)
                qrImage.setImageBitmap(qrBitmap)
                qrImage.scaleType = ImageView.ScaleType.CENTER_INSIDE
            } else {
                val size = Point()
                val display = parent.windowManager.defaultDisplay
                display.getSize(size)
                qrImage.setImageBitmap(createBarcodeBitmap(barcode, size.x, 1))
                qrImage.scaleType = ImageView.ScaleType.FIT_XY
            }
        } catch (e: WriterException) {
            Logger.logDebugTagged("showQR", e.message)
        }
    }

    /**
     * Launches the scanner through the custom CaptureActivity with every code type allowed, camera
     * 0, no beep and the barcode image kept.
     */
    private fun openScanner(parent: Activity) {
        val integrator = BarcodeScanner(parent)
        integrator.setCaptureActivity(CaptureActivity::class.java)
        integrator.setDesiredBarcodeFormats(BarcodeScanner.ALL_CODE_TYPES)
        integrator.setCameraId(0)
        integrator.setBeepEnabled(false)
        integrator.setBarcodeImageEnabled(true)
        integrator.initiateScan()
    }

    private fun createCardView(parent: Activity, dialog: Dialog?, preferences: PreferenceStore, barcode: String): View {

        analyticsEvents.trackEvent("cc_show_card_screen")

        val view = parent.layoutInflater.inflate(R.layout.fragment_display_customer_card, null)

        val deleteButton = view.findViewById<View>(R.id.delete_button)
        // Delete asks for confirmation first. The listener keeps this dialog so it can swap in the
        // no-card view afterward.
        deleteButton.setOnClickListener(DeleteClickListener(this, parent, preferences, dialog))

        val doneButton = view.findViewById<View>(R.id.done_button)
        doneButton.setOnClickListener {
            analyticsEvents.trackEvent("cc_card_screen_done")
            dialog?.cancel()
        }

        showQrCode(parent, barcode, view)

        // For a logged-in user, the name is fetched asynchronously and delivered on the main
        // dispatcher to showUsername, which fills the customer id row. Otherwise parent must be a
        // MainActivity, because it is cast to reach handleLoginFailure.
        state.isLoggedIn.let({ logedIn: Boolean ->
            if (logedIn) {
                reThinkPreferencesManager.getUsername({ username: String? -> showUsername(username ?: "") }, Dispatchers.Main)
            } else {
                (parent as MainActivity).viewModel.handleLoginFailure()
            }
        })

        return view
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun show(parent: Activity) {

        // Portrait is requested before the dialog is built, and FullscreenDialog repeats the
        // request when it starts and shows.
        parent.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT


        if (currentDialog != null) {
            currentDialog?.dismiss()
        }

        currentDialog = FullscreenDialog(parent, parent, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        currentDialog?.getWindow()?.requestFeature(Window.FEATURE_NO_TITLE)
        val barcode = preferences.getString(getBarcodeKey(), null)
        // A stored barcode selects the card view and none selects the no-card view. Both are built
        // against the new dialog before setContentView and show.
        val newView = barcode?.let { createCardView(parent, currentDialog, preferences, barcode) } ?: createNoCardView(parent, currentDialog)
        currentDialog?.setContentView(newView)
        currentDialog?.show()
    }

    override fun processBarcode(parent: Activity, barcode: String) {

        // Accepts either an uppercase letter, nine digits, a space and five uppercase letters or
        // digits (as in A123456789 B12C3), or 19 to 20 digits alone. Anything else, including
        // surrounding spaces, fails.
        val barcodeChecker = Regex("""^([A-Z][0-9]{9}) ([A-Z0-9]{5})$|^(\d{19,20})$""")

        if (barcodeChecker.matches(barcode)) {
            analyticsEvents.trackEvent("cc_scan_success")
            AndroidUtils.logMessage("Valid Barcode")
            preferences.putString(getBarcodeKey(), barcode)
            show(parent)

        } else {
            analyticsEvents.trackEvent("cc_scan_failure")
            AndroidUtils.showToast(R.string.customer_card_invalid_barcode)
            // Invalid scans still reopen the dialog, so the user returns to whichever screen the
            // stored barcode selects.
            show(parent)
        }
    }

    /**
     * Does nothing unless currentDialog exists, a barcode is stored and the name is not empty. The
     * pkpass button appears only when a whitelist base is set, so a click can build a link.
     */
    override fun showUsername(username: String) {
        val view = currentDialog?.findViewById<View>(android.R.id.content)

        if (view != null) {
            val barcode = preferences.getString(getBarcodeKey(), null)

            if (!barcode.isNullOrEmpty() && username.isNotEmpty()) {

                val whitelist = state.whitelist
                if (!whitelist.isNullOrEmpty()) {
                    val pkpassButton = view.findViewById<ImageView>(R.id.pkpass_button)
                    pkpassButton.visibility = View.VISIBLE
                    pkpassButton.setOnClickListener(PkpassClickListener(barcode, this, username))
                }
                val customerId = view.findViewById<TextView>(R.id.customer_id)
                customerId.setText(username)
                val container = view.findViewById<View>(R.id.customer_id_container)
                container.visibility = View.VISIBLE
            }
        }
    }

    @Throws(WriterException::class)
    fun createBarcodeBitmap(data: String, width: Int, height: Int): Bitmap {
        // Uses CODE_128 without hints. With a height of 1, the bitmap is a single row holding one
        // pixel per matrix column.
        val result = MultiFormatWriter().encode(data, BarcodeFormat.CODE_128, width, height)

        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        for (x in 0 until width) {
            for (y in 0 until height) {
                bitmap.setPixel(x, y, if (result.get(x, y)) Color.BLACK else Color.TRANSPARENT)
            }
        }

        return bitmap
    }

    /**
     * Asks for confirmation in an AlertDialog. The negative button has no listener, so it only
     * closes the prompt and keeps the card.
     */
    class DeleteClickListener(private val presenter: CustomerCardPresenter, private val parent: Activity, private val prefs: PreferenceStore, private val myDialog: Dialog?) : View.OnClickListener {

        override fun onClick(view: View) {
            presenter.analyticsEvents.trackEvent("cc_card_screen_remove_card_prompt")
            val dialog = AlertDialog.Builder(parent)

            dialog.setTitle(R.string.customer_card_remove_card_button)
                    .setMessage(R.string.customer_card_confirm_card_removal)
                    .setPositiveButton(android.R.string.yes, ConfirmDeleteListener(this))
                    .setNegativeButton(android.R.string.no, null)
                    .show()
        }

        /**
         * Reaches the presenter, prefs, parent and card dialog through the outer listener. It
         * removes the stored barcode and, if that dialog exists, replaces its content with the
         * no-card screen in place instead of reopening it.
         */
        class ConfirmDeleteListener(private val deleteListener: DeleteClickListener) : DialogInterface.OnClickListener {

            override fun onClick(dialog: DialogInterface, which: Int) {
                deleteListener.presenter.analyticsEvents.trackEvent("cc_card_screen_remove_card")
                deleteListener.prefs.remove(deleteListener.presenter.getBarcodeKey())

                deleteListener.myDialog?.let {
                    it.setContentView(deleteListener.presenter.createNoCardView(deleteListener.parent, it))
                }
            }

        }
    }

    /**
     * Opens the pass link in whatever app handles ACTION_VIEW for that URI. An empty URL from
     * getCardDownloadUrl starts nothing.
     */
    class PkpassClickListener(private val barcode: String, private val presenter: CustomerCardPresenter, private val username: String) : View.OnClickListener {

        override fun onClick(view: View) {
            val url = presenter.getCardDownloadUrl(username, barcode)

            Logger.logInfoTagged("popBarcode", url)
            if (url.isNotEmpty()) {
                val i = Intent(Intent.ACTION_VIEW)
                i.data = Uri.parse(url)
                view.context.startActivity(i)
            }
        }
    }

    /**
     * Locks the parent activity to portrait while the dialog is started or shown, and on stop
     * hands orientation back to the user's full setting, so the lock follows the dialog's
     * lifetime.
     */
    class FullscreenDialog(private val parent: Activity, context: Context, themeResId: Int): Dialog(context, themeResId) {

        override fun onStart() {
            super.onStart()
            parent.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        override fun onStop() {
            super.onStop()
            parent.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_USER
        }

        override fun show() {
            super.show()
            parent.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }
}
