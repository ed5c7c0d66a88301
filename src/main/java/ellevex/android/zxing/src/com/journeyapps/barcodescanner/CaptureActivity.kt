/*
 * Shows a full-screen barcode scanner and lets CaptureManager run it. The manager is set up from
 * the launching intent and saved state, starts decoding, and receives the lifecycle and permission
 * callbacks forwarded below. The cancel button just finishes the activity.
 */
package ellevex.android.zxing.src.com.journeyapps.barcodescanner

import android.app.Activity
import android.os.Bundle
import android.view.KeyEvent
import android.widget.Button
import com.journeyapps.barcodescanner.CaptureManager
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import de.tipico.games.R

@Suppress("DEPRECATION")
class CaptureActivity : Activity() {
    private lateinit var capture: CaptureManager
    private lateinit var barcodeScannerView: DecoratedBarcodeView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view must exist before CaptureManager is built around it, and initializeFromIntent
        // runs before decode so the intent's settings are in place.
        barcodeScannerView = setupBarcodeView()

        capture = CaptureManager(this, barcodeScannerView)
        capture.initializeFromIntent(intent, savedInstanceState)
        capture.decode()
    }

    protected fun setupBarcodeView(): DecoratedBarcodeView {
        setContentView(R.layout.zxing_capture)
        findViewById<Button>(R.id.scan_cancel_button).setOnClickListener {
            finish()
        }

        return findViewById(R.id.zxing_barcode_scanner)
    }

    override fun onResume() {
        super.onResume()
        capture.onResume()
    }

    override fun onPause() {
        super.onPause()
        capture.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        capture.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        capture.onSaveInstanceState(outState)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The scanner view gets the key first, and only keys it does not consume reach the default
        // handling.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        capture.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
