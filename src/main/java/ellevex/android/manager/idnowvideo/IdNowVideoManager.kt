/*
 * Declares the video identification flow: register the script callback, report support, start with
 * a transaction token and activity, and pass activity results back for translation into page
 * scripts; TagHolder gives a shared log tag.
 */
package ellevex.android.manager.idnowvideo

import android.app.Activity
import android.content.Intent
import ellevex.android.activities.StringCallback

interface IdNowVideoManager {
    class TagHolder private constructor() {
        val TAG: String = IdNowVideoManager::class.java.simpleName

        companion object {
            val instance: TagHolder = TagHolder()
        }
    }

    fun setJsEmitterCommunication(jsEmitter: StringCallback)
    fun confirmIDNowVideoSupport()
    fun idNowVideoAuthorize(transactionToken: String, activity: Activity)
    fun proceedIdNowVideoResult(requestCode: Int, resultCode: Int, data: Intent?)

    companion object {
        val tagHolder: TagHolder
            get() = TagHolder.instance
    }
}
