/*
 * Decides from remote config whether a newer build exists and drives the in-app update flow.
 * performUpgradeCheck reads the version, minimum SDK and message values. When the running build is
 * older and the device is new enough, it flags the splash screen and shows the update dialog;
 * otherwise it may show a one-time success message. Accepting the dialog requests storage
 * permission, and when that call returns true, executeDownloadTask hands the product's package url
 * to the injected DownloadTask. Dialog shows and button choices go to the tracking manager.
 */
package ellevex.android.manager.upgrade

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.view.WindowManager
import de.tipico.games.BuildConfig
import de.tipico.games.R
import ellevex.android.activities.MainActivity
import ellevex.android.core.utils.AppConfig
import ellevex.android.core.utils.Logger
import ellevex.android.core.utils.ProductType
import ellevex.android.manager.crashlytics.CrashReporter
import ellevex.android.tasks.DownloadTask
import ellevex.android.tracking.TrackingManager
import ellevex.android.utils.AndroidUtils
import ellevex.android.utils.AppState
import ellevex.android.utils.DialogHelper
import ellevex.android.utils.PreferenceStore
import ellevex.android.utils.StoragePermissionHelper

class UpgradeManagerImpl (
    private val downloadTask: DownloadTask,
    private val state: AppState,
    private val crashlyticsManager: CrashReporter,
    private val preferences: PreferenceStore,
    private val analyticsEvents: TrackingManager)
        : UpgradeManager {
    companion object {
        @JvmStatic
        private val TAG: String = UpgradeManager::class.java.simpleName
    }

    /**
     * Shows the local and remote version codes through a string resource under a fixed title, with
     * no buttons; only the show event is tracked.
     */
    private fun startTTSOutdatedDialog(context: Context, remoteVersion: Long) {
        analyticsEvents.trackEvent("show_update_dialog")

        val alertDialog = AlertDialog.Builder(context)

        alertDialog.setMessage(context.getString(
            R.string.debug_outdated_build,
            BuildConfig.VERSION_CODE,
            remoteVersion)
        ).setTitle("Example Debug Build")

        val alert: AlertDialog = alertDialog.create()

        alert.show()
    }

    /**
     * forceUpdate drops the cancel button; with setCancelable(false) and no cancel on outside
     * touch, the user can then only accept.
     */
    private fun startUpdateDialog(context: Context,
                                  forceUpdate: Boolean,
                                  upgradeDialogMessage: String) {
        analyticsEvents.trackEvent("show_update_dialog")

        val alertDialog = AlertDialog.Builder(context)

        alertDialog.setMessage(upgradeDialogMessage).setTitle(R.string.games_update_title)

        alertDialog.setPositiveButton(R.string.update_ok,
                DialogInterface.OnClickListener { _, _ ->

                    analyticsEvents.trackEvent("update_accepted")

                        // The download starts from this click only when requestStoragePermission
                        // returns true; otherwise the callback passed in is the only follow-up.
                        if (StoragePermissionHelper.requestStoragePermission(
                                context,
                                DownloadPermissionCallback(context)
                            )
                        ) {
                            executeDownloadTask(context)
                        }
            })

        if (!forceUpdate) {
            alertDialog.setNegativeButton(R.string.cancel,
                DialogInterface.OnClickListener { dialogInterface, i ->
                    analyticsEvents.trackEvent("update_cancelled")
                })
        }

        alertDialog.setCancelable(false)
        val alert: AlertDialog = alertDialog.create()
        alert.setCanceledOnTouchOutside(false)

        try {
            alert.show()
        } catch (ex: WindowManager.BadTokenException) {
            // A BadTokenException, thrown when the window token is no longer valid, is logged
            // instead of crashing the app.
            Logger.logDebugTagged("populateStorageText error", ex.message)
        }
    }

    private fun startUpdateSuccessMessageDialog(context: Context,
                                                message: String) {
        val builder = AlertDialog.Builder(context)
        builder.setMessage(message)

        builder.setPositiveButton(R.string.update_success_dialog_positive, DialogInterface.OnClickListener { _, _ -> })

        val alert: AlertDialog = builder.create()
        alert.show()
    }

    /**
     * Starts the download task with the apk url of the current product.
     *
     * @param context The context handed to the download task
     */
    override fun executeDownloadTask(context: Context) {
        // The when is exhaustive over ProductType, so a new product type does not compile until it
        // is given a url.
        val url: String = when (AppConfig.getProductType()) {
            ProductType.CASINO -> "https://casino.app-vendor.example/casino-app.apk"
            ProductType.B6 -> "https://league.partner-vendor.example/league-app.apk"
            ProductType.SPORT, ProductType.TipicoDe, ProductType.TipicoDk, ProductType.PVC -> "https://sport.app-vendor.example/sport-app.apk"
            ProductType.GAMES, ProductType.GamesStore -> "https://games.app-vendor.example/games-app.apk"
        }

        Logger.logInfoTagged(TAG, "Trying to download android apk from url: $url")
        downloadTask.setContext(context)
        downloadTask.execute(url)
    }

    /**
     *
     * Check remote configs for new version, if there an update
     * is available and supported by the device we show a upgrade
     * dialog, if the user accepts the update starts the downloadTask
     */
    override fun performUpgradeCheck(context: MainActivity, remoteConfigs: Map<String, kotlin.Any?>) {
        // Values are read by key with the expected class; the null checks below handle absent
        // ones.
        val versionNumber = AndroidUtils.helpers.getRemoteConfig<Long>(remoteConfigs, "version_number", Long::class.javaObjectType)
        val minimalSdkVersion = AndroidUtils.helpers.getRemoteConfig<Long>(remoteConfigs, "min_sdk_version", Long::class.javaObjectType)
        val upgradeDialogMessage = AndroidUtils.helpers.getRemoteConfig<String>(remoteConfigs, "msg_upgrade_dialog", kotlin.String::class.java)
        val downloadSuccessMessage = AndroidUtils.helpers.getRemoteConfig<String>(remoteConfigs, "msg_apk_download_success", kotlin.String::class.java)


        // Without both numbers nothing happens, not even the success message.
        if (versionNumber != null && minimalSdkVersion != null) {
            // Example: local version code 120, remote 125 and minimum SDK 26 on an SDK 30 device
            // give true; on SDK 24 the result is false.
            val isUpdateAvailable: Boolean = (BuildConfig.VERSION_CODE < versionNumber
                    && Build.VERSION.SDK_INT >= minimalSdkVersion)


            val ttsIsProductionBuild = "gamesStoreExample"
                    .contains("Store", ignoreCase = false)

            // An available update takes priority; the success flag is read only when no update is
            // offered.
            when {
                isUpdateAvailable -> {

                    var showUpdateScreenForced = false
                    // The dialog is forced when the app is already in its main view, and the same
                    // flag goes to setSplashPending.
                    if (state.isInMainView) {
                        showUpdateScreenForced = true
                        Logger.logInfoTagged("UpgradeCheck", "running old version and force upgrade is true")
                    }
                    //delay splash screen
                    context.setSplashPending(showUpdateScreenForced)


                    //only show update dialog when remote message has one
                    if (upgradeDialogMessage != null) {
                        // With no message configured, no dialog appears, though setSplashPending
                        // has still been called.
                        startUpdateDialog(context, showUpdateScreenForced, upgradeDialogMessage)
                    }
                }
                preferences.getBoolean("updateSuccess", false) -> {
                    if (downloadSuccessMessage != null) {
                        startUpdateSuccessMessageDialog(context, downloadSuccessMessage)
                    }

                    // Clearing the flag makes the success message show only once, even when no
                    // message is configured.
                    preferences.putBoolean("updateSuccess", false)
                }
            }
        }
    }

    /**
     * On confirm it requests storage permission again with itself as callback; it never starts the
     * download itself.
     */
    class DownloadPermissionCallback(private val context: Context) : DialogHelper.OnConfirmListener {

        override fun onConfirm() {
            StoragePermissionHelper.requestStoragePermission(context, this)
        }
    }
}
