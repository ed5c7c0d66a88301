/*
 * Downloads an APK over HTTP on a background thread and shows a progress dialog while it runs. If
 * the file arrives, it hands the file to a shared InstallTask. setContext must be called before
 * execute, because onPreExecute reads the lateinit dialog and context reference. While the
 * download runs, a wake lock is held and a timer is restarted after every chunk, so a stalled
 * download cancels itself. The background work ends with null on a non-200 response, an
 * IOException or a missing context, and onPostExecute then shows an error toast instead of
 * installing.
 */
package ellevex.android.tasks

import android.content.Context
import android.content.DialogInterface
import android.os.AsyncTask
import android.os.PowerManager
import de.tipico.games.R
import ellevex.android.core.utils.Logger
import ellevex.android.manager.crashlytics.CrashReporter
import ellevex.android.tracking.TrackingManager
import ellevex.android.utils.AndroidUtils
import ellevex.android.utils.AppDirectories
import ellevex.android.views.ProgressDialog
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.net.URL
import java.util.Timer

/**
 * Background task for downloading a file
 */
class DownloadTask(installTask: InstallTask, private val crashlyticsManager: CrashReporter, analyticsEvents: TrackingManager) :
    AsyncTask<String, Int, File?>() {

    private val analyticsEvents : TrackingManager = analyticsEvents

    private lateinit var dialog: ProgressDialog
    private lateinit var contextWeakReference: WeakReference<Context>
    private var wakeLock:PowerManager.WakeLock? = null

    private var timer : Timer? = null
    private var apkFile: File? = null
    private var connection: HttpURLConnection? = null
    private var outputStream: OutputStream? = null
    private var inputStream: InputStream? = null

    /**
     * The install task is kept in a companion field, so the most recently constructed DownloadTask
     * decides which InstallTask the static install() uses.
     */
    init{
        sInstallTask = installTask
    }

    override fun onPreExecute() {
        super.onPreExecute()

        analyticsEvents.startEvent("download_task")

        val context: Context? = contextWeakReference.get()
        if (context != null) {
            val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                javaClass.name)
            // The timeout keeps the partial wake lock from outliving a stuck download;
            // onPostExecute or onCancelled releases it earlier.
            wakeLock?.acquire(600000) // 10 minutes max
            dialog.setCancelable(true)
            // Cancelling the dialog, for example with back, calls cancel(true), which readBody
            // notices through isCancelled.
            dialog.setOnCancelListener(
                object : DialogInterface.OnCancelListener {
                    override fun onCancel(di: DialogInterface) {
                        analyticsEvents.trackEvent("download_cancelled")
                        this@DownloadTask.cancel(true)
                    }
                }
            )
            dialog.show()
        }
    }

    /**
     * Holds the context weakly so the task does not keep an activity alive. The dialog is still
     * built from the strong context.
     */
    fun setContext(context: Context) {
        this.contextWeakReference = WeakReference(context)
        this.dialog = ProgressDialog(context)
    }

    override fun doInBackground(vararg params: String): File? {
        inputStream = null
        outputStream = null
        connection = null
        apkFile = null
        timer = null

        try {
            openConnection(params[0])
            // Any status other than 200 aborts before a file is created, so the method returns
            // null.
            if (connection != null && connection!!.responseCode != HttpURLConnection.HTTP_OK) {
                logBadResponse(connection)
                return null
            }
            val fileLength: Int = readContentLength()
            prepareOutputFile()
            readBody(fileLength)
        } catch (e: IOException) {
            e.printStackTrace()
            apkFile = null
        } finally {
            try {
                closeStreams()
            } catch (e: IOException) {
                Logger.logErrorTagged(
                    TAG,
                    "Download error: ",
                    e
                )
            }
            // Runs after the streams are closed, whether the download succeeded or not.
            connection?.disconnect()
        }
        return apkFile
    }

    @Throws(IOException::class)
    private fun openConnection(url: String) {
        val uri = URL(url)
        connection = uri.openConnection() as HttpURLConnection
        connection?.connect()
    }

    private fun readContentLength(): Int {
        var content = -1
        if (connection != null) {
            inputStream = connection!!.inputStream
            // contentLength is -1 when the server sends no length, and readBody then publishes no
            // progress.
            content = connection!!.contentLength
        }
        return content
    }

    private fun logBadResponse(connection: HttpURLConnection?) {
        if (connection != null) {
            Logger.logDebugTagged(
                TAG,
                "Server returned HTTP: " + connection.responseCode + " " + connection.responseMessage
            )
            val context: Context? = contextWeakReference.get()
            if (context != null) {
                AndroidUtils.helpers.showToast(
                    context.getString(
                        R.string.download_task_bad_server_response_toast_preface
                    ) + connection.responseCode +"  " + connection.responseMessage
                )
            }
        }
        return
    }

    private fun prepareOutputFile() {
        // With no context there is no download folder, so apkFile and outputStream stay null. The
        // body is still read but nothing is written, and the task returns null.
        if (contextWeakReference.get() == null) return
        val directory: File? = if (contextWeakReference.get() != null) AppDirectories.getDownloadFolder(contextWeakReference.get()!!) else null
        if (directory != null && !directory.exists()) {
            directory.mkdirs()
        }
        apkFile = File(directory, "tipico-games.apk")
        outputStream = FileOutputStream( apkFile)
    }

    /**
     * Each call cancels the previous timer and schedules DownloadTimeoutTask 30 seconds out. The
     * timeout therefore fires only after 30 seconds with no chunk received.
     */
    private fun startTimeout() : Timer{
        if (timer != null) {
            timer!!.cancel()
        }
        var t = Timer()
        t.schedule(DownloadTimeoutTask(this), 30000)
        timer = t
        return t
    }

    @Throws(IOException::class)
    private fun readBody(fileLength: Int) {
        var total: Long = 0
        val data = ByteArray(4096)
        var count: Int
        // Gives closeStreams a timer to cancel even when the body is empty; startTimeout replaces
        // it after every chunk.
        timer = Timer()
        if (inputStream != null) {
            while ((inputStream!!.read(data).also { count = it }) != -1) {

                // allow canceling with back button
                if (isCancelled) {
                    // Closing both streams and nulling outputStream means closeStreams will not
                    // close the output a second time.
                    inputStream!!.close()
                    outputStream?.close()
                    outputStream = null
                    continue
                }
                total += count.toLong()
                // The product is computed in Long, so large files do not overflow. For example,
                // 2048 of 4096 bytes gives 100*2048/4096 = 50.
                if(fileLength > 0){
                    // publishing the progress....
                    publishProgress((100 * total/fileLength).toInt())
                }
                timer = startTimeout()
                outputStream?.write(data, 0, count)
            }
        }
    }

    private fun closeStreams() {

        if (timer != null) {
            timer!!.cancel()
        }
        if (outputStream != null) {
            outputStream!!.close()
        }
        if (inputStream != null) {
            inputStream!!.close()
        }
    }

    /**
     * Only reached with a known length, because readBody publishes progress only when fileLength >
     * 0.
     */
    override fun onProgressUpdate(vararg values: Int?) {
        super.onProgressUpdate(*values)

        // if we get here, length is known
        val progressInt = values[0] ?: return
        dialog.setProgress(progressInt)
    }

    /**
     * Only runs when the task was not cancelled. A cancelled task goes to onCancelled instead, so
     * endEvent is skipped there.
     */
    override fun onPostExecute(result: File?) {
        super.onPostExecute(result)

        analyticsEvents.endEvent("download_task")


        if( wakeLock != null) {
            wakeLock!!.release()
        }

        dialog.dismiss()

        val context: Context? = contextWeakReference.get()
        if (result == null && context != null) {
            AndroidUtils.helpers.showToast(R.string.download_error)
        }

        // Installation is started from the UI thread, with whatever context is still reachable.
        if (result != null) {
            install(context, result)
        }
    }

    /**
     * Cancellation skips onPostExecute, so the wake lock must be released here too.
     */
    override fun onCancelled(result: File?) {
        super.onCancelled(result)

        if( wakeLock != null) {
            wakeLock!!.release()
        }
    }

    companion object {
        private val TAG = "download"

        private lateinit var sInstallTask: InstallTask

        /**
         * Does nothing when the context has been collected. An AsyncTask instance can be executed
         * only once, so each install uses the InstallTask from a newly constructed DownloadTask.
         */
        fun install(context: Context?, file: File) {
            if (context != null){
                val installTask: InstallTask = sInstallTask
                installTask.setContext(context)
                installTask.execute(file)
            }
        }
    }
}
