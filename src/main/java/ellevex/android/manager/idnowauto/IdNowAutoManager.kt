/*
 * Declares the automatic identification flow: register a script callback, initialize with an
 * activity, then start identification by id and report support to the page; TagHolder supplies a
 * shared log tag.
 */
package ellevex.android.manager.idnowauto

import android.app.Activity
import ellevex.android.activities.StringCallback

interface IdNowAutoManager {
    class TagHolder private constructor() {
        val TAG: String = IdNowAutoManager::class.java.simpleName

        companion object {
            val instance: TagHolder = TagHolder()
        }
    }

    fun setJsEmitterCommunication(jsEmitter: StringCallback)
    fun idNowAutoAuthorize(identId: String)
    fun idNowAutoInit(activity: Activity)
    fun confirmIDNowAutoSupport()

    companion object {
        val tagHolder: TagHolder
            get() = TagHolder.instance
    }
}
