/*
 * Each test starts the app with the biometric manager reporting that it can authenticate, takes
 * the page's JS bridge from the WebView and marks the user logged in. It then calls bridge methods
 * as the page would. Results are seen in three places: the last script the WebView evaluated,
 * dialog fragments found by their tags, and account-manager values read through callbacks. Those
 * values come back on other threads, so checks go through waitFor, which idles the main looper and
 * polls. settle idles for a fixed time where a test must show that nothing appears.
 */
package ellevex.android.fingerprint

import android.content.Intent
import android.hardware.biometrics.BiometricManager
import android.hardware.biometrics.BiometricPrompt
import android.os.Looper
import android.view.View
import de.tipico.games.R
import ellevex.android.activities.MainActivity
import ellevex.android.manager.biometric.Credentials
import ellevex.android.utils.JavaScriptInterface
import java.io.File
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
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt

/**
 * Biometric login as the page drives it through the started app's JS bridge; the device's prompt is
 * answered through Robolectric's BiometricPrompt shadow.
 */
@RunWith(AppTestRunner::class)
class BiometricLoginTest {

    private lateinit var activity: MainActivity
    private lateinit var page: JavaScriptInterface

    @Before
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // Set before startApp, so checks made while the app starts already see a device that can
        // authenticate.
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
        activity = startApp()
        page = shadowOf(activity.webView).getJavascriptInterface(MainActivity.JS_INTERFACE_NAME) as JavaScriptInterface
        activity.appSettings.setUserLoggedIn(true)
    }

    @Test
    fun credentialsFromThePageAreStoredEncrypted() {
        storeCredentials("anna@example.org", "s3cret")

        // Reads the DataStore file as raw bytes. ISO-8859-1 maps each byte to one char, so any
        // byte sequence decodes and plain ASCII text in it can be searched.
        val stored = File(activity.filesDir, "datastore/rethink_biometric_prefs.pb").readBytes().toString(Charsets.ISO_8859_1)
        assertFalse(stored.contains("s3cret"))
        assertFalse(stored.contains("anna@example.org"))
        // Unreadable in the file, yet the account manager still reads the pair back.
        assertEquals(Credentials("anna@example.org", "s3cret"), credentials())
    }

    @Test
    fun statusTellsThePageWhatIsEnabledAndStored() {
        storeCredentials("anna@example.org", "s3cret")

        page.getBiometricStatus()

        val auto = activity.appSettings.isIdnowAutoSupport
        // The last argument is taken from appSettings, so the check holds whatever that setting
        // is, and endsWith requires the call to end the script.
        assertNotNull(waitFor { lastScript()?.takeIf { it.endsWith("setNativeAppConfigs(false, true, true, true, $auto)") } })
    }

    @Test
    fun enableShowsTheSheetAndEnablesOnConfirmation() {
        storeCredentials("anna@example.org", "s3cret")

        page.biometricLoginEnable()
        val sheet = waitFor { activity.supportFragmentManager.findFragmentByTag("tag-fingerprint-enable-fragment") }
        // The sheet's view exists only once it is created, so the button lookup is awaited as
        // well.
        waitFor { sheet.view?.findViewById<View>(R.id.btn_enable_fingerprint) }.performClick()

        // takeIf turns false into null, so waitFor reads again until the enabled flag turns true.
        assertTrue(waitFor { read<Boolean> { cb -> activity.accountManager.isBiometricEnabled(cb) }.takeIf { it } })
        assertTrue(waitFor { lastScript()?.takeIf { it.contains("setNativeAppConfigs(true, ") } } != null)
    }

    @Test
    fun theEnableSheetStillEnablesAfterTheScreenIsRecreated() {
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = screen.get()
        page = shadowOf(activity.webView).getJavascriptInterface(MainActivity.JS_INTERFACE_NAME) as JavaScriptInterface
        activity.appSettings.setUserLoggedIn(true)
        storeCredentials("anna@example.org", "s3cret")
        page.biometricLoginEnable()
        waitFor { activity.supportFragmentManager.findFragmentByTag("tag-fingerprint-enable-fragment") }

        // a rotation recreates the activity; the sheet comes back and still enables
        activity = screen.recreate().get()
        val sheet = waitFor { activity.supportFragmentManager.findFragmentByTag("tag-fingerprint-enable-fragment") }
        waitFor { sheet.view?.findViewById<View>(R.id.btn_enable_fingerprint) }.performClick()
        assertTrue(waitFor { read<Boolean> { cb -> activity.accountManager.isBiometricEnabled(cb) }.takeIf { it } })
    }

    @Test
    fun theEnableSheetIsOfferedThreeTimesAtMost() {
        storeCredentials("anna@example.org", "s3cret")
        val fragments = activity.supportFragmentManager

        repeat(3) {
            page.biometricLoginEnable()
            val sheet = waitFor { fragments.findFragmentByTag("tag-fingerprint-enable-fragment") }
            // Each round declines with the secondary button and waits for the sheet to be gone
            // before offering it again.
            waitFor { sheet.view?.findViewById<View>(R.id.secondary_button) }.performClick()
            waitFor<Boolean> { true.takeIf { fragments.findFragmentByTag("tag-fingerprint-enable-fragment") == null } }
        }
        // After three declines the PIN flag reads false; the fourth offer then shows nothing.
        waitFor { read<Boolean> { cb -> activity.accountManager.isPinEnabled(cb, null) }.takeIf { !it } }

        page.biometricLoginEnable()
        // Absence cannot be polled for, so the test idles for a fixed time before checking that no
        // sheet came.
        settle()
        assertNull(fragments.findFragmentByTag("tag-fingerprint-enable-fragment"))
    }

    @Test
    fun successfulPromptLogsThePageInWithTheStoredCredentials() {
        storeCredentials("anna@example.org", "s3cret")
        activity.accountManager.setRememberMe(true)
        waitFor { read<Boolean> { cb -> activity.accountManager.isBiometricEnabled(cb) }.takeIf { it } }

        page.biometricLogin()
        waitFor { ShadowBiometricPrompt.getCurrentPrompt() }
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()

        // A successful prompt hands the stored username and password to the page's auto-login
        // call.
        assertNotNull(waitFor { lastScript()?.takeIf { it.contains("loginAutoLogin(\"anna@example.org\", \"s3cret\")") } })
    }

    @Test
    fun wrongTriesKeepThePromptOpenAndALockoutTellsThePage() {
        storeCredentials("anna@example.org", "s3cret")
        activity.accountManager.setRememberMe(true)
        waitFor { read<Boolean> { cb -> activity.accountManager.isBiometricEnabled(cb) }.takeIf { it } }
        page.biometricLogin()
        waitFor { ShadowBiometricPrompt.getCurrentPrompt() }

        // Failed tries leave the prompt open, so the auth fragment is still there; only the
        // lockout error closes it and tells the page.
        repeat(3) { ShadowBiometricPrompt.failCurrentSessionOnce() }
        idle()
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("tag-fingerprint-auth-fragment"))
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT, "Too many attempts")

        assertNotNull(waitFor { lastScript()?.takeIf { it.contains("loginErrorTooManyAttempts()") } })
        assertNull(activity.supportFragmentManager.findFragmentByTag("tag-fingerprint-auth-fragment"))
    }

    @Test
    fun withoutAStoredPasswordNoPromptIsShown() {
        page.setBiometricUsername("{\"username\":\"anna@example.org\"}")
        // Only the username is stored. With remember-me on, biometrics read as enabled, yet
        // without a password no prompt may come.
        waitFor { read<String?> { cb -> activity.accountManager.requestUsername(cb) }.takeIf { it == "anna@example.org" } }
        activity.accountManager.setRememberMe(true)
        waitFor { read<Boolean> { cb -> activity.accountManager.isBiometricEnabled(cb) }.takeIf { it } }

        page.biometricLogin()
        settle()

        assertNull(ShadowBiometricPrompt.getCurrentPrompt())
        assertNull(activity.supportFragmentManager.findFragmentByTag("tag-fingerprint-auth-fragment"))
    }

    @Test
    fun logoutClearsThePasswordAndForceDisableStopsTheOffer() {
        storeCredentials("anna@example.org", "s3cret")
        activity.accountManager.setRememberMe(true)
        waitFor { read<Boolean> { cb -> activity.accountManager.isBiometricEnabled(cb) }.takeIf { it } }

        page.logout()
        // Logout empties the stored password to "", which is non-null, so waitFor can return it.
        assertEquals("", waitFor { credentials().password.takeIf { it.isEmpty() } })
        page.biometricLoginForceDisable()

        assertFalse(waitFor { read<Boolean> { cb -> activity.accountManager.isBiometricEnabled(cb) }.takeIf { !it } })
        assertFalse(waitFor { read<Boolean> { cb -> activity.accountManager.isPinEnabled(cb, null) }.takeIf { !it } })
        // Credentials stored again after the force disable still bring no sheet.
        storeCredentials("anna@example.org", "s3cret")
        page.biometricLoginEnable()
        settle()
        assertNull(activity.supportFragmentManager.findFragmentByTag("tag-fingerprint-enable-fragment"))
    }

    @Test
    fun thePromptWaitsWhileTheScreenIsOff() {
        storeCredentials("anna@example.org", "s3cret")
        activity.accountManager.setRememberMe(true)
        waitFor { read<Boolean> { cb -> activity.accountManager.isBiometricEnabled(cb) }.takeIf { it } }

        // The screen-off broadcast holds the prompt back; the user-present broadcast lets it show,
        // which waitFor's idling picks up.
        activity.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        page.biometricLogin()
        settle()
        assertNull(activity.supportFragmentManager.findFragmentByTag("tag-fingerprint-auth-fragment"))

        activity.sendBroadcast(Intent(Intent.ACTION_USER_PRESENT))
        assertNotNull(waitFor { activity.supportFragmentManager.findFragmentByTag("tag-fingerprint-auth-fragment") })
    }

    private fun storeCredentials(username: String, password: String) {
        page.setBiometricUsername("{\"username\":\"$username\"}")
        page.setBiometricPassword("{\"password\":\"$password\"}")
        waitFor { credentials().takeIf { it == Credentials(username, password) } }
    }

    private fun credentials(): Credentials = read { cb -> activity.accountManager.requestCredentials(cb, null) }

    private fun lastScript(): String? = shadowOf(activity.webView).lastEvaluatedJavascript

    /** A value the app hands to a callback; DataStore reads finish on its own threads. */
    private fun <T> read(call: ((T) -> Unit) -> Unit): T {
        var value: T? = null
        call { value = it }
        return waitFor { value }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * 20 rounds of idling with 10 ms sleeps, about 200 ms.
     */
    private fun settle() = repeat(20) { idle(); Thread.sleep(10) }

    /**
     * Runs up to 500 rounds: idle the main looper, return the first non-null value, then sleep 10
     * ms. That is about 5 s of sleeping before it fails.
     */
    private fun <T> waitFor(value: () -> T?): T {
        repeat(500) {
            idle()
            // The return inside the inline repeat lambda returns from waitFor itself.
            value()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }
}
