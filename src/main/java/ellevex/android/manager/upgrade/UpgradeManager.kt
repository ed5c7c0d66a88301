/*
 * Contract for checking remote config for a newer app build and for downloading the update
 * package.
 */
package ellevex.android.manager.upgrade

import android.content.Context
import ellevex.android.activities.MainActivity

interface UpgradeManager {

    fun performUpgradeCheck(context: MainActivity, remoteConfigs: Map<String, kotlin.Any?>)

    fun executeDownloadTask(context: Context)
}
