/*
 * Contract for showing the card dialog, handling a scanned barcode and showing the username.
 */
package ellevex.android.customerCard

import android.app.Activity

interface CustomerCardScreen {
    fun show(parent: Activity)
    fun processBarcode(parent: Activity, barcode: String)
    fun showUsername(username: String)

    companion object
}
