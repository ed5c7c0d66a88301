/*
 * Declares WebView callbacks for page start and finish, load errors, URL requests and URL loads.
 */
package ellevex.android.utils

import android.webkit.WebView

interface WebViewListener {

    fun onPageStarted(url: String)

    fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?)

    fun onUrlRequested(uri: String)

    fun onLoadUrl(uri: String)

    fun onPageFinished(view: WebView?, url: String?)

}
