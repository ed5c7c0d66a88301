/*
 * Checks the write-external-storage runtime permission and, when it is missing, asks for it
 * through the platform permission flow.
 */
package ellevex.android.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import de.tipico.games.R
import ellevex.android.core.utils.Logger

object StoragePermissionHelper {
    private val TAG = StoragePermissionHelper::class.java.simpleName
    private val PERMISSIONS = arrayOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE)


    /**
     * Returns true only when the permission is already granted. Otherwise it may show the
     * rationale dialog, starts the request and returns false; the outcome arrives later in the
     * activity's permission-result callback under request code 1005. The context must be an
     * Activity, since it is cast to one.
     */
    fun requestStoragePermission(
        context: Context,
        listener: DialogHelper.OnConfirmListener?
    ): Boolean {
        val permissionCheck = ContextCompat.checkSelfPermission(context, PERMISSIONS[0])
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // Show the rationale before requesting the permission again
            if (ActivityCompat.shouldShowRequestPermissionRationale(context as Activity, PERMISSIONS[0])) {
                val message = context.getString(R.string.desc_need_write_storage_permission)
                DialogHelper
                        .showMessageDialog(message, context.getString(R.string.update_success_dialog_positive),
                                listener, context)
            }
            ActivityCompat.requestPermissions(context, PERMISSIONS, 1005)
        } else {
            Logger.logInfoTagged(TAG, "write-external-storage runtime permission is already granted. -- continue --")
            return true
        }
        return false
    }
}
