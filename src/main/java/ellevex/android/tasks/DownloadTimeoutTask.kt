/*
 * Cancels the given download without interrupting its thread when the timer fires.
 */
package ellevex.android.tasks

import java.util.TimerTask

class DownloadTimeoutTask(private val downloadTask: DownloadTask) : TimerTask() {

    override fun run() {
        downloadTask.cancel(false)
    }
}
