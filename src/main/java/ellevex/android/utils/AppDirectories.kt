/*
 * Resolves app storage folders from a Context: per-app external subfolders for downloads and
 * pictures, which can be null when shared storage is unavailable, and an internal download folder
 * path.
 */
package ellevex.android.utils

import android.content.Context
import android.os.Environment
import java.io.File

object AppDirectories {
    @JvmStatic
    fun getExternalDir(context: Context, directoryName: String? = null): File? {
        return context.getExternalFilesDir(directoryName)
    }

    @JvmStatic
    fun getDownloadsDir(context: Context): File? {
        return getExternalDir(context, Environment.DIRECTORY_DOWNLOADS)
    }

    @JvmStatic
    fun getPicturesDir(context: Context): File? {
        return getExternalDir(context, Environment.DIRECTORY_PICTURES)
    }

    @JvmStatic
    fun getInternalFilesDir(context: Context): File {
        return context.filesDir
    }

    @JvmStatic
    fun getDownloadFolder(context: Context): File {
        // Only builds the path under filesDir; the folder is not created here.
        return File(getInternalFilesDir(context).absolutePath + "/download")
    }
}
