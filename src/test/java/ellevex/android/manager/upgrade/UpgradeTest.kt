/*
 * Tests the self-update. check runs the upgrade manager on a map of remote config values and
 * returns the alert dialog it showed, and shown reduces that to the message. Other tests run a
 * DownloadTask wrapping an InstallTask against a local HTTP server. They poll the updateSuccess
 * flag in shared preferences, which turns true once the installer has been started. Per test, the
 * FileProvider cache is cleared first and any server is stopped last.
 */
package ellevex.android.manager.upgrade

import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Looper
import androidx.core.content.FileProvider
import android.view.View
import com.sun.net.httpserver.HttpServer
import de.tipico.games.BuildConfig
import de.tipico.games.R
import ellevex.android.activities.MainActivity
import ellevex.android.tasks.DownloadTask
import ellevex.android.tasks.InstallTask
import ellevex.android.utils.AppDirectories
import ellevex.android.utils.PreferenceStore
import ellevex.android.views.ProgressDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import ellevex.android.AppTestRunner
import ellevex.android.startApp
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The self-update: the remote version against this build's, the dialogs, and the APK download
 * from a local server handed to the package installer.
 */
@RunWith(AppTestRunner::class)
class UpgradeTest {

    private val activity: MainActivity by lazy { startApp() }
    /**
     * Null unless a test starts a server; stopServer then stops it with no delay.
     */
    private var server: HttpServer? = null

    @After
    fun stopServer() {
        server?.stop(0)
    }

    /** FileProvider keeps the roots of the first app it served; each test's app has other folders. */
    @Before
    fun forgetFileProviderRoots() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun check(vararg configs: Pair<String, Any?>): AlertDialog? {
        // Touching the lazy activity starts the app. The idle and reset that follow drop any
        // dialog the start itself showed, so only the check's dialog is returned.
        activity
        idle()
        ShadowAlertDialog.reset()
        // mapOf keeps the last value when a key repeats.
        activity.upgradeManager.performUpgradeCheck(activity, mapOf(*configs))
        idle()
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    /** The message of the dialog that a check showed, null when none showed. */
    private fun shown(vararg configs: Pair<String, Any?>) = check(*configs)?.let { shadowOf(it).message?.toString() }

    /**
     * The preferences file is named updateSuccess and holds a boolean under the same key.
     */
    private val updatePrefs by lazy { activity.getSharedPreferences("updateSuccess", Context.MODE_PRIVATE) }

    /**
     * One above this build's version code, as a Long; sdk is the device's SDK level, also as a
     * Long.
     */
    private val newer = BuildConfig.VERSION_CODE + 1L
    private val sdk = Build.VERSION.SDK_INT.toLong()

    @Test
    fun onlyAHigherRemoteVersionThatTheDeviceCanRunOffersTheUpdate() {
        val message = "msg_upgrade_dialog" to "A new version is ready"
        // No offer in four cases: the same version, a minimum SDK above the device's, no minimum
        // SDK, and a version given as an Int instead of a Long.
        assertNull(shown("version_number" to BuildConfig.VERSION_CODE.toLong(), "min_sdk_version" to sdk, message))
        assertNull(shown("version_number" to newer, "min_sdk_version" to sdk + 1, message))
        assertNull(shown("version_number" to newer, message))
        assertNull(shown("version_number" to newer.toInt(), "min_sdk_version" to sdk, message))

        val dialog = check("version_number" to newer, "min_sdk_version" to sdk, message)!!
        assertEquals("A new version is ready", shadowOf(dialog).message)
        // Before the page is ready, the dialog has a visible negative button, so the update can be
        // declined.
        assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).visibility)
    }

    @Test
    fun inTheMainViewTheUpdateIsForcedOnTheSplashWhoseButtonInstalls() {
        // the page has loaded: the splash is gone and the main view shows
        activity.onAppReady()
        val dialog = check("version_number" to newer, "min_sdk_version" to sdk, "msg_upgrade_dialog" to "Update now")!!
        // In the main view, the negative button is gone and the update cannot be declined.
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).visibility)
        val upgrade = activity.splashView!!.findViewById<View>(R.id.button_upgrade_required)
        assertEquals(View.VISIBLE, upgrade.visibility)

        // an APK already downloaded goes straight to the installer
        File(AppDirectories.getDownloadFolder(activity).apply { mkdirs() }, "tipico-games.apk").writeBytes(byteArrayOf(1, 2, 3))
        upgrade.performClick()
        var waited = 0
        // Polls at most 100 times, 50 ms apart, about 5 s, because the install work runs in the
        // background.
        while (!updatePrefs.getBoolean("updateSuccess", false) && waited++ < 100) {
            idle()
            Thread.sleep(50)
        }
        assertEquals("application/vnd.android.package-archive", shadowOf(activity).nextStartedActivity.type)
    }

    @Test
    fun aCancelledUpdateBeforeThePageIsReadyLeavesTheSplashToThePage() {
        val dialog = check("version_number" to newer, "min_sdk_version" to sdk, "msg_upgrade_dialog" to "Update?")!!
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        activity.onAppReady()
        // After the cancelled dialog, the page becoming ready removes the splash.
        assertNull(activity.splashView)
    }

    @Test
    fun theDownloadStartsOnceTheStoragePermissionAskedForIsGranted() {
        val dialog = check("version_number" to newer, "min_sdk_version" to sdk, "msg_upgrade_dialog" to "Update?")!!
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        val request = shadowOf(activity).lastRequestedPermission
        // Choosing to update first asks for a permission under request code 1005.
        assertEquals(1005, request.requestCode)

        shadowOf(activity.application).grantPermissions(*request.requestedPermissions)
        // Grants the permission, then delivers the result the activity waits for, which starts the
        // download and its progress dialog.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        val progress = ShadowDialog.getLatestDialog()
        assertTrue(progress is ProgressDialog && progress.isShowing)

        // no server here serves the product's APK: the download ends, and its dialog closes
        var waited = 0
        // Polls at most 200 times, 50 ms apart, about 10 s.
        while (progress.isShowing && waited++ < 200) {
            idle()
            Thread.sleep(50)
        }
        assertFalse(progress.isShowing)
    }

    @Test
    fun afterAnUpdateTheSuccessMessageShowsOnce() {
        // commit writes at once, so the check that follows sees the flag.
        updatePrefs.edit().putBoolean("updateSuccess", true).commit()
        val versions = arrayOf("version_number" to BuildConfig.VERSION_CODE.toLong(), "min_sdk_version" to sdk,
            "msg_apk_download_success" to "Updated")
        // The message shows once, the flag is cleared, and a second check with the same values
        // shows nothing.
        assertEquals("Updated", shown(*versions))
        assertFalse(updatePrefs.getBoolean("updateSuccess", false))
        assertNull(shown(*versions))
    }

    @Test
    fun aDownloadedApkIsSavedAndGoesToTheInstaller() {
        // Each byte takes its index's low 8 bits, so a truncated or shifted copy fails the content
        // compare.
        val apk = ByteArray(20000) { it.toByte() }
        // Port 0 lets the system pick a free port, which the URL reads back from the server's
        // address.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/app.apk") { exchange ->
                exchange.sendResponseHeaders(200, apk.size.toLong())
                exchange.responseBody.use { it.write(apk) }
            }
            start()
        }
        // setContext must come before execute, and get() blocks until the task returns the saved
        // file.
        val task = DownloadTask(InstallTask(PreferenceStore(updatePrefs), activity.trackingManager), activity.crashlyticsManager, activity.trackingManager)
        task.setContext(activity)
        task.execute("http://127.0.0.1:${server!!.address.port}/app.apk")
        val downloaded = task.get()!!
        // the name the splash's upgrade button looks for
        assertEquals(File(AppDirectories.getDownloadFolder(activity), "tipico-games.apk"), downloaded)
        // the install task moves the file in the background, then starts the installer
        var waited = 0
        while (!updatePrefs.getBoolean("updateSuccess", false) && waited++ < 100) {
            idle()
            Thread.sleep(50)
        }

        val installer = shadowOf(activity).nextStartedActivity
        assertEquals("application/vnd.android.package-archive", installer.type)
        // The installer gets a content URI from the app's file provider, not a plain file path.
        assertEquals(activity.getString(R.string.file_provider_authority), installer.data!!.authority)
        // Reading that URI back gives the same 20000 bytes the server sent.
        assertTrue(apk.contentEquals(activity.contentResolver.openInputStream(installer.data!!)!!.readBytes()))
        assertTrue(updatePrefs.getBoolean("updateSuccess", false))
    }

    @Test
    fun anApkSentWithoutALengthIsSavedWhole() {
        val apk = ByteArray(20000) { it.toByte() }
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/app.apk") { exchange ->
                // length 0: the body goes out in chunks, without a Content-Length
                exchange.sendResponseHeaders(200, 0)
                exchange.responseBody.use { it.write(apk) }
            }
            start()
        }
        val task = DownloadTask(InstallTask(PreferenceStore(updatePrefs), activity.trackingManager), activity.crashlyticsManager, activity.trackingManager)
        task.setContext(activity)
        task.execute("http://127.0.0.1:${server!!.address.port}/app.apk")
        assertTrue(apk.contentEquals(task.get()!!.readBytes()))
    }

    @Test
    fun aStalledDownloadIsCancelledAndNothingIsInstalled() {
        val release = CountDownLatch(1)
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/app.apk") { exchange ->
                exchange.sendResponseHeaders(200, 20000)
                exchange.responseBody.write(ByteArray(1000))
                exchange.responseBody.flush()
                // the server stops sending until the test lets it go
                release.await(60, TimeUnit.SECONDS)
                exchange.close()
            }
            start()
        }
        val task = DownloadTask(InstallTask(PreferenceStore(updatePrefs), activity.trackingManager), activity.crashlyticsManager, activity.trackingManager)
        task.setContext(activity)
        task.execute("http://127.0.0.1:${server!!.address.port}/app.apk")

        // the stall timeout is 30 s after the last data
        var waited = 0
        // Polls at most 450 times, 100 ms apart, about 45 s, which is longer than the 30 s stall
        // timeout.
        while (!task.isCancelled && waited++ < 450) Thread.sleep(100)
        // Lets the handler finish, so the server can stop in the teardown.
        release.countDown()
        assertTrue(task.isCancelled)
        // Gives any completion the task posted time to run before checking that no installer
        // started.
        Thread.sleep(300)
        idle()
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(updatePrefs.getBoolean("updateSuccess", false))
    }
}
