/*
 * Drives the customer card dialog of a started app. A scan is faked by answering the scanner
 * activity's result with a SCAN_RESULT extra, and the stored code is read back through apiService.
 * The code the dialog shows is decoded from its QR bitmap with ZXing. The latest dialog is taken
 * as the card dialog.
 */
package ellevex.android.customerCard

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import de.tipico.games.R
import ellevex.android.activities.MainActivity
import ellevex.android.zxing.src.com.journeyapps.barcodescanner.CaptureActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import ellevex.android.AppTestRunner
import ellevex.android.startApp
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The customer card: scanned, checked, stored, shown as a QR code, removed.
 */
@RunWith(AppTestRunner::class)
class CustomerCardTest {

    /**
     * Lazy, and JUnit makes a new instance per test, so each test starts the app once, on first
     * use.
     */
    private val activity: MainActivity by lazy { startApp() }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun cardDialog() = ShadowDialog.getLatestDialog()

    private fun scan(code: String) {
        cardDialog().findViewById<android.view.View>(R.id.add_card_button).performClick()
        // The add button must have started CaptureActivity for a result; receiveResult then
        // delivers the faked scan to the activity.
        val scanner = shadowOf(activity).nextStartedActivityForResult
        assertEquals(CaptureActivity::class.java.name, scanner.intent.component!!.className)
        shadowOf(activity).receiveResult(scanner.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", code))
        idle()
    }

    private fun shownCode(): String {
        val qr = (cardDialog().findViewById<ImageView>(R.id.qr_img).drawable as BitmapDrawable).bitmap
        // the QR modules are black on transparent: read them as black on white
        val pixels = IntArray(qr.width * qr.height)
        // Copying to ARGB_8888 makes getPixels return packed ARGB ints whatever the bitmap's own
        // config.
        qr.copy(Bitmap.Config.ARGB_8888, false).getPixels(pixels, 0, qr.width, 0, 0, qr.width, qr.height)
        // Fully transparent pixels read as 0, and -1 is opaque white, so the reader sees dark
        // modules on white.
        for (i in pixels.indices) if (pixels[i] == 0) pixels[i] = -1
        val source = RGBLuminanceSource(qr.width, qr.height, pixels)
        // decode throws when no QR code is found, which fails the test.
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
    }

    @Test
    fun aScannedCardIsStoredShownAsQrAndRemoved() {
        activity.customerCardManager.show(activity)
        scan("A123456789 B12C3")
        assertEquals("A123456789 B12C3", activity.apiService.getString("CUSTOMER_CARD_BACODE_KEY"))
        assertEquals("A123456789 B12C3", shownCode())

        val card = cardDialog()
        card.findViewById<android.view.View>(R.id.delete_button).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertNull(activity.apiService.getString("CUSTOMER_CARD_BACODE_KEY"))
        assertNotNull(card.findViewById(R.id.add_card_button))
    }

    @Test
    fun anInvalidCodeIsRefusedWithTheCodesMessage() {
        activity.customerCardManager.show(activity)
        scan("12345")
        assertEquals(activity.getString(R.string.customer_card_invalid_barcode), ShadowToast.getTextOfLatestToast())
        // A refused code is not kept as a card: there is no QR view, and the add button stays.
        assertNull(cardDialog().findViewById(R.id.qr_img))
        assertNotNull(cardDialog().findViewById(R.id.add_card_button))
    }
}
