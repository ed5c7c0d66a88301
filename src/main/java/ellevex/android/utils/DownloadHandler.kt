/*
 * Hands WebView download requests to the system DownloadManager, queuing only http and https URLs.
 */
package ellevex.android.utils

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.webkit.DownloadListener

class DownloadHandler(private val mContext: Context): DownloadListener {

    override fun onDownloadStart(url: String, userAgent: String, contentDisposition: String, mimeType: String, contentLength: Long) {

        val mDownloadManager = mContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val uri = Uri.parse(url)
        // Any other scheme is dropped silently; the user agent, MIME type and length go unused.
        if (uri.scheme != "http" && uri.scheme != "https") return
        val request = DownloadManager.Request(uri)
        mDownloadManager.enqueue(request)
    }

}
