/*
 * Shares and saves images. A View is drawn into a bitmap, the bitmap is written as a PNG under a
 * directory, and a file can be sent through a share chooser using a FileProvider URI. Building an
 * instance only stores the crash reporter in a companion field that the static save routine reads,
 * so failures are reported only after some instance exists.
 */
package ellevex.android.utils

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import androidx.core.content.FileProvider
import de.tipico.games.R
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import ellevex.android.core.utils.Logger
import ellevex.android.manager.crashlytics.CrashReporter

class ImageStorage(crashlyticsManager: CrashReporter) {
    init {
        // Each new instance overwrites the shared reporter, so the most recently built one is
        // used.
        ImageStorage.crashlyticsManager = crashlyticsManager
    }
    companion object {
        private val TAG = ImageStorage::class.java.simpleName
        private var crashlyticsManager: CrashReporter? = null
        fun shareImage(context: Context, text: String?, imageFile: File?, title: String?) {
            val imageUri: Uri? = imageFile?.let {
                // A null file leaves imageUri null, and the share intent then carries a null
                // stream extra.
                FileProvider.getUriForFile(context, context.getString(R.string.file_provider_authority), imageFile)
            }
            val intent = Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_betslip))
                if (!text.isNullOrEmpty()) {
                    putExtra(Intent.EXTRA_TEXT, text)
                }
                putExtra(Intent.EXTRA_STREAM, imageUri)
                type = "image/*"
                // Lets the receiving app read the content URI without broader file access.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            context.startActivity(Intent.createChooser(intent, title))
        }
        /**
         * Saves the given Bitmap into specified destination path
         *
         * @param path the directory to save the image to
         * @param fileName the file name including the format. Ex : mySuperImage.png
         * @param bitmap the Bitmap to save
         * @param replace replace existing file
         * @return the target File, or null when saving failed
         */
        fun saveBitmap(path: String, fileName: String, bitmap: Bitmap, replace: Boolean = false): File? {
            val directory = File(path)
            if (!directory.exists()) {
                directory.mkdirs()
            }
            val finalFile = File(directory, fileName)
            Logger.logInfoTagged(TAG, "°°Trying to save file $finalFile into local storage")

            // replace existing image
            if (replace && finalFile.exists()) {
                finalFile.delete()
            }

            // save if not exists
            if (!finalFile.exists()) {
                var fileOutputStream: FileOutputStream? = null
                try {
                    if (finalFile.createNewFile()) {
                        finalFile.absolutePath
                    }
                    fileOutputStream = FileOutputStream(finalFile)
                    // PNG is lossless, so the quality value of 95 has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 95, fileOutputStream)
                    fileOutputStream.flush()
                } catch (e: IOException) {
                    Logger.logErrorTagged(TAG, "°°Can't save bitmap $fileName into local storage", e)
                    crashlyticsManager?.logException(e)
                    // Removes a partly written file so that a later call with replace false does
                    // not return it as a saved image.
                    finalFile.delete()
                    return null
                } finally {
                    try {
                        fileOutputStream?.close()
                    } catch (e: IOException) {
                        Logger.logErrorTagged(TAG, "°°Can't close FileOutputStream", e)
                    }
                }

                return finalFile
            } else {
                Logger.logInfoTagged(TAG, "°°File $fileName already exists in local storage")
                finalFile.absolutePath
                return finalFile
            }
        }
        /**
         * Captures an image from a View
         *
         * @param view the View to capture
         * @return the Bitmap of the captured image
         */
        fun captureView(view: View): Bitmap {
            // The bitmap matches the view's current laid-out size; a zero width or height makes
            // createBitmap throw.
            val b = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(b)
            view.draw(canvas)
            return b
        }
    }
}
