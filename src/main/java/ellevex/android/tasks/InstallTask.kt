/*
 * Moves a downloaded APK into the downloads directory and opens the system package installer on
 * it. Afterwards it stores the outcome under the "updateSuccess" preference. setContext must be
 * called before execute, because doInBackground reads the lateinit context and launchInstaller
 * reads the weak reference. The copy is done on the background thread, and so is the installer
 * launch. Start and end are reported to the tracking manager around the work.
 */
package ellevex.android.tasks

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import androidx.core.content.FileProvider
import de.tipico.games.R
import ellevex.android.activities.MainActivity
import ellevex.android.tracking.TrackingManager
import ellevex.android.utils.AppDirectories
import ellevex.android.utils.PreferenceStore
import java.io.File
import java.lang.ref.WeakReference

/**
 * Background task for launching the install dialog.
 */
class InstallTask(
    preferences: PreferenceStore,
    analyticsEvents: TrackingManager)
    : AsyncTask<File, Void, Boolean>() {

    private val preferences: PreferenceStore = preferences
    private val analyticsEvents: TrackingManager = analyticsEvents

    /**
     * doInBackground uses this strong reference, while launchInstaller uses the weak one and skips
     * the launch if it has been cleared.
     */
    private lateinit var context: Context
    private lateinit var contextWeakReference: WeakReference<Context>

    override fun onPreExecute() {
        super.onPreExecute()

        analyticsEvents.startEvent("install_task")
    }

    fun setContext(context: Context) {
        this.contextWeakReference = WeakReference(context)
        this.context = context
    }

    /**
     * Launches the package installer via an intent.
     */
    private fun launchInstaller(file: File): Boolean {
        // On Android N and later, a FileProvider content URI with a read grant is used, since the
        // installer may not read a raw file path. Older versions use a file URI and need
        // FLAG_ACTIVITY_NEW_TASK.
        val intent = Intent(Intent.ACTION_VIEW)
        val context: Context? = contextWeakReference.get()

        context?.let {
            // allow receiver to read file
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // from URI
                val fileUri =
                    FileProvider.getUriForFile(it, it.getString(R.string.file_provider_authority), file)

                intent.setDataAndType(
                    fileUri,
                    "application/vnd.android.package-archive"
                )
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.setDataAndType(
                    Uri.fromFile(file),
                    "application/vnd.android.package-archive"
                )
            }
            // Started for a result when the context is MainActivity, so that activity can react
            // when the installer returns.
            if(it is MainActivity) {
                it.startActivityForResult(intent, 0x0101)
            } else {
                it.startActivity(intent)
            }
        }
        // Returns true even when the context was gone and nothing launched, so updateSuccess
        // reflects only that the copy finished.
        return true
    }

    /**
     * Copies a file, overwriting the target, and deletes the original.
     *
     * @param inputFile The file to copy
     */
    private fun copyFile(inputFile: File, outputFile: File) {
        inputFile.copyTo(outputFile, true)
        // delete downloaded file
        inputFile.delete()
    }

    override fun doInBackground(vararg params: File): Boolean {
        // copy apk file into the downloads directory
        val downloadDir: File? = AppDirectories.getDownloadsDir(context)
        // The timestamp gives each copy a distinct name, such as "app" followed by the current
        // milliseconds and ".tmp". copyFile overwrites any existing target and deletes the source.
        val destFile = File(downloadDir, "app" + System.currentTimeMillis() + ".tmp")
        copyFile(params[0], destFile)

        // launch installer
        return launchInstaller(destFile)
    }

    override fun onPostExecute(result: Boolean) {
        super.onPostExecute(result)

        analyticsEvents.endEvent("install_task")

        // Not written if doInBackground throws, for example when the copy fails.
        preferences.putBoolean("updateSuccess", result)
    }
}
