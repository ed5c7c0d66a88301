/*
 * Registers an empty ContentProvider whose query, insert, update and delete do nothing and return
 * null or 0. It also builds URIs that carry a file's path under this provider's authority.
 */
package ellevex.android.utils

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import java.io.File

class PhotoProvider : ContentProvider() {

    companion object {
        fun toProviderUri(file: File): Uri {
            val contentUri: Uri = Uri.fromFile(file)
            var b: Uri.Builder = Uri.Builder().authority("games.photoprovider.example").scheme("file")
            b = b.path(contentUri.getPath())
            b = b.query(contentUri.getQuery())
            b = b.fragment(contentUri.getFragment());
            return b.build()
        }
    }

    override fun onCreate(): Boolean = true

    override fun getType(uri: Uri): String? = null

    override fun query(uri: Uri, projection: Array<String>?, selection: String?,
                       selectionArgs: Array<String>?, sortOrder: String?): Cursor? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int = 0

}
