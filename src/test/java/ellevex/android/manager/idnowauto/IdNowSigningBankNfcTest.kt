/*
 * Drives ident flows that the page starts through the WebView's JavaScript bridge, screen by
 * screen, and checks each step three ways: against the requests and states the backend records for
 * each ident id, against what the app shows, and against the script the app sends back to the
 * page. Each test first gives the backend an ident with an ordered list of session states, then
 * calls startIdent. It then follows each newly started activity with next and waits for each
 * fragment with fragment. The setup must run before any of this, because startIdent calls the page
 * object and the orchestrator needs the backend's environment. The teardown ends the ident session
 * and stops the backend.
 */
package ellevex.android.manager.idnowauto

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.text.Spanned
import android.view.View
import android.webkit.WebResourceRequest
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import de.valvidex.ai.websocket.SessionState
import de.valvidex.ai.websocket.banktransfer.BankTransferEndRequest
import de.valvidex.backend.IdentBackendStandIn
import de.valvidex.backend.SigningBankNfcSteps
import de.valvidex.core.IDnowOrchestrator
import de.valvidex.core.dto.SessionFrameHolder
import de.valvidex.core.ui.main.BankTransferFragment
import de.valvidex.core.ui.main.DocumentFragment
import de.valvidex.core.ui.main.MobileNumberFragment
import de.valvidex.core.ui.main.OptionSpinnerAdapter
import de.valvidex.core.ui.main.SigningConsentFragment
import de.valvidex.core.ui.main.SigningResultFragment
import de.valvidex.core.ui.main.UrlSpanClickListener
import de.valvidex.core.ui.qes.IDnowQesNameConfirmingActivity
import de.valvidex.render.ResourceIds
import ellevex.android.AppTestRunner
import ellevex.android.activities.MainActivity
import ellevex.android.startApp
import ellevex.android.waitFor
import ellevex.android.utils.JavaScriptInterface
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * The e-signing, bank-transfer and NFC steps of an auto ident started from the page, driven by the
 * stand-in backend's states.
 */
@RunWith(AppTestRunner::class)
class IdNowSigningBankNfcTest {

    /**
     * A fresh backend per test instance; each test adds its idents to it, and the assertions read
     * each ident's recorded requests and current state by id.
     */
    private val backend = IdentBackendStandIn()
    /**
     * Steps registered on this backend; their sms map holds the code sent for each number, which
     * the signing test reads to enter the right code.
     */
    private val steps = SigningBankNfcSteps.register(backend)
    private lateinit var app: MainActivity
    private lateinit var page: JavaScriptInterface

    @Before
    fun startAppAndBackend() {
        backend.start()
        app = startApp()
        shadowOf(app.application).grantPermissions(Manifest.permission.CAMERA)
        // The object the WebView exposes to the page under JS_INTERFACE_NAME; calling it here
        // stands for the page calling the app.
        page = shadowOf(app.webView).getJavascriptInterface(MainActivity.JS_INTERFACE_NAME) as JavaScriptInterface
        page.setLoaded()
        // Runs the main-looper work that setLoaded posted, so the app is settled before any test
        // triggers an ident.
        shadowOf(Looper.getMainLooper()).idle()
        // The orchestrator's config is shared, so this registration outlives the test instance;
        // each test adds the environment of its own backend.
        IDnowOrchestrator.config.customEnvironments.add(backend.environment())
    }

    @After
    fun stopBackend() {
        ellevex.android.endIdentSession()
        backend.shutdown()
    }

    /**
     * Empty instead of null before any script ran, so the contains checks inside waitFor just stay
     * false and keep polling.
     */
    private fun lastScript() = shadowOf(app.webView).lastEvaluatedJavascript ?: ""

    /**
     * Sends the page's JSON for the id, e.g. "TST-SIGN1" gives {"identId":"TST-SIGN1"}, and
     * returns the screen this starts from the given activity.
     */
    private fun startIdent(identId: String, from: Activity): Activity {
        page.triggerIdNowAutoIdentProcess("{\"identId\":\"$identId\"}")
        return next(from)
    }

    /**
     * Polls until the given activity has started an intent, then builds that intent's class with
     * the same intent and runs it through create, start and resume. Robolectric removes each
     * intent from the queue as it is read, so every started screen can be taken only once.
     */
    private fun next(from: Activity): Activity {
        var started: Intent? = null
        waitFor("a started screen") { started = shadowOf(from).nextStartedActivity; started != null }
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(started!!.component!!.className) as Class<Activity>, started)
            .setup().get()
    }

    /**
     * Polls the activity's fragment manager until a fragment of type T whose view exists is
     * present, and returns the first one. The activity must be a FragmentActivity, or the cast
     * throws.
     */
    private inline fun <reified T : Fragment> fragment(ident: Activity): T {
        var found: T? = null
        waitFor(T::class.java.simpleName) {
            found = (ident as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<T>()
                .firstOrNull { it.view != null }
            found != null
        }
        return found!!
    }

    /**
     * Reads the message view of the most recent dialog; it throws if that dialog is not an
     * AlertDialog or has no message view.
     */
    private fun dialogMessage() = (ShadowDialog.getLatestDialog() as AlertDialog)
        .findViewById<TextView>(android.R.id.message)!!.text.toString()

    @Test
    fun aSigningIdentConfirmsTheNumberShowsTheDocumentsAndSignsWithTheSmsCode() {
        // The backend walks through these states in the listed order; the signing flow value is
        // passed on to the ident as given.
        backend.addIdent("TST-SIGN1", "acme", "Erika Mustermann").apply {
            signingFlow = "CONTRACT"
            flow = mutableListOf(SessionState.ESIGNING_INPUT_MOBILE_NUMBER, SessionState.ESIGNING_GET_APPROVAL_PHRASES,
                SessionState.ESIGNING_CONSENT_SCREEN_AND_SEND_OTP_SMS, SessionState.ESIGNING_ENTER_OTP,
                SessionState.PROCESSING_DATA)
        }
        // The cast fails the test if the first screen is not the name-confirming screen.
        val nameScreen = startIdent("TST-SIGN1", app) as IDnowQesNameConfirmingActivity
        assertEquals("Erika Mustermann", nameScreen.findViewById<TextView>(ResourceIds.nameValue).text.toString())
        val connectivity = nameScreen.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Reports the active network to every callback the screen registered, so the screen treats
        // the network as available before confirm is clicked.
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(connectivity.activeNetwork) }
        nameScreen.confirmButton.performClick()

        // Confirming the name starts the ident activity, whose intro button leads to the number
        // screen.
        val ident = next(nameScreen)
        // the ident's number as the server gives it, without a dial prefix
        de.valvidex.core.dto.SessionFrameHolder.getInstance().mobileNumber = "01511234567"
        ident.findViewById<View>(de.valvidex.render.R.id.introContinueButton).performClick()
        val number = fragment<MobileNumberFragment>(ident)
        // no country chosen: the screen's own check refuses the number
        number.phoneNumberSuffixInput.setText("1511234567")
        number.confirmButton.performClick()
        assertEquals("Please pick your country first!", dialogMessage())
        // Spinner positions are one ahead of sortedEntries, so the entry with index i in
        // sortedEntries sits at position i + 1; idling afterwards lets the selection listener run
        // before the next click.
        number.countrySpinner.setSelection(OptionSpinnerAdapter.sortedEntries.indexOfFirst { it.isoCode == "DE" } + 1)
        shadowOf(Looper.getMainLooper()).idle()
        // too short: the backend refuses it
        number.phoneNumberSuffixInput.setText("15112")
        number.confirmButton.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The backend's refusal comes back asynchronously, so the dialog's text is read again on
        // every poll until the error shows.
        waitFor("the refused number") { dialogMessage() == "Phone number not valid!" }
        number.phoneNumberSuffixInput.setText("1511234567")
        number.confirmButton.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        val consent = fragment<SigningConsentFragment>(ident)
        assertTrue(consent.contractTextView.text.toString(), consent.contractTextView.text.startsWith("I accept the terms of use"))
        // The contract link is the span in the consent text whose URL ends in qes_contract.pdf;
        // that URL is a local file path.
        val contract = (consent.contractTextView.text as Spanned).let { it.getSpans(0, it.length, UrlSpanClickListener::class.java) }
            .first { it.span.url.endsWith("qes_contract.pdf") }
        // Read as ISO-8859-1 so every byte of the PDF maps to one character. The file holds the
        // signer's name and the country code with the entered number, "DE 1511234567".
        assertTrue(File(contract.span.url).readText(Charsets.ISO_8859_1).contains("Signature contract of Erika Mustermann, DE 1511234567"))
        contract.onClick(consent.contractTextView)
        val document = fragment<DocumentFragment>(ident)
        // The viewer page from the app's assets gets the file path as its query string.
        assertEquals("file:///android_asset/pdfviewer.html?" + contract.span.url, shadowOf(document.webView).lastLoadedUrl)

        consent.firstCheckBox.performClick()
        consent.secondCheckBox.performClick()
        // Lets the checkbox changes take effect before continue is clicked.
        shadowOf(Looper.getMainLooper()).idle()
        consent.continueButton.performClick()
        val wrong = fragment<SigningResultFragment>(ident)
        // The code the backend sent for the chosen country and number; the !! fails the test if no
        // SMS went out.
        val sent = steps.sms["DE 1511234567"]!!
        // Chooses a code that is sure to differ from the sent one: 000001 when 000000 was sent,
        // otherwise 000000.
        wrong.codeInput.setText(if (sent == "000000") "000001" else "000000")
        wrong.signButton.performClick()
        // the backend refuses it and the code screen shows again
        waitFor("the refused code") { backend.idents["TST-SIGN1"]!!.requests.any { it is de.valvidex.ai.websocket.esigning.EsigningEnterOtpRequest } }
        // Runs the main-looper work due within the next 500 ms, so the code screen can come up
        // again after the refusal.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        // Looked up again after the refusal, because the code screen shown now may be a new
        // fragment.
        val code = fragment<SigningResultFragment>(ident)
        code.codeInput.setText(sent)
        code.signButton.performClick()

        val submitted = fragment<de.valvidex.core.ui.main.SigningSubmittedFragment>(ident)
        submitted.finishButton.performClick()
        // Finishing hands the result to the page, seen as the success call in the script evaluated
        // last.
        waitFor("the result on the page") { lastScript().contains("idNowAutoIdentAuthorization.success") }
    }

    /** Opens the bank's page of a bank-transfer ident and follows a link to a result path. */
    private fun bankTransfer(identId: String, result: (String) -> String): Activity {
        // Four states: the intro, the start and end of the transfer, and then processing.
        backend.addIdent(identId, "acme", "Erika Mustermann").flow = mutableListOf(SessionState.BANKTRANSFER_INTRO,
            SessionState.BANKTRANSFER_START, SessionState.BANKTRANSFER_END, SessionState.PROCESSING_DATA)
        val ident = startIdent(identId, app)
        ident.findViewById<View>(ResourceIds.readyButton).performClick()
        val landing = fragment<de.valvidex.core.ui.main.BankTransferLandingFragment>(ident)
        // No intro fragment is added; the landing screen comes up directly after the ready button.
        assertTrue((ident as FragmentActivity).supportFragmentManager.fragments
            .none { it is de.valvidex.core.ui.main.BankTransferIntroFragment })
        landing.nextButton.performClick()

        val bank = fragment<BankTransferFragment>(ident)
        val url = shadowOf(bank.webView).lastLoadedUrl
        assertTrue(url, url.startsWith(backend.server.url("/banktransfer/").toString()))
        // The WebView under Robolectric loads no content, so the same page is fetched over HTTP to
        // read its links.
        val html = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().body()!!.string()
        // Passes a link to the app's WebView client as a main-frame GET made by a gesture. Per the
        // WebView contract, true means the app handles the link itself and false means the WebView
        // loads it.
        fun follow(link: Uri) = shadowOf(bank.webView).webViewClient.shouldOverrideUrlLoading(bank.webView, object : WebResourceRequest {
            override fun getUrl() = link
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
        // a further page of the bank, such as its login, loads in the WebView
        assertFalse(follow(Uri.parse(backend.server.url("/banktransfer/login").toString())))
        // The return value is ignored; each caller checks the outcome through the backend, dialogs
        // and page script.
        follow(Uri.parse(backend.server.url(result(html)).toString()))
        return ident
    }

    @Test
    fun theBankTransferOpensTheServersPageAndItsFinishedLinkEndsTheStep() {
        // the page's pay link, as the WebView would follow it
        bankTransfer("TST-BANK1") { html -> Regex("href=\"([^\"]*finished)\"").find(html)!!.groupValues[1] }
        waitFor("the result on the page") { lastScript().contains("idNowAutoIdentAuthorization.success") }
        // single() fails unless exactly one end request reached the backend.
        val end = backend.idents["TST-BANK1"]!!.requests.filterIsInstance<BankTransferEndRequest>().single()
        assertEquals(true, end.data.paymentSuccessful)
    }

    @Test
    fun aFailedBankLoginIsToldAndItsDialogEndsTheTransferUnpaid() {
        // Keeps the href up to "/finished" and appends "/loginfailed", so a link ending in
        // x/finished becomes x/loginfailed.
        val ident = bankTransfer("TST-BANK2") { html -> Regex("href=\"([^\"]*)/finished\"").find(html)!!.groupValues[1] + "/loginfailed" }
        // The dialog is already showing when bankTransfer returns, so no wait is needed here.
        assertEquals("Please use another bank account or try another identification method.", dialogMessage())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The dialog's button ends the transfer, and the backend's state for the ident becomes
        // ABORTED.
        waitFor("the end of the ident") { backend.idents["TST-BANK2"]!!.state == SessionState.ABORTED }
        val end = backend.idents["TST-BANK2"]!!.requests.filterIsInstance<BankTransferEndRequest>().single()
        assertEquals(false, end.data.paymentSuccessful)
        // The info button on the finish screen hands the failure to the page as an error.
        fragment<de.valvidex.core.ui.main.FinishFragment>(ident).view!!.findViewById<View>(ResourceIds.infoButton).performClick()
        waitFor("the error on the page") { lastScript().contains("The identification was not successful.") }
    }

    @Test
    fun theNfcStepShowsItsLandingScreenAndWithoutAReaderStaysThere() {
        backend.addIdent("TST-NFC01", "acme", "Erika Mustermann").flow = mutableListOf(SessionState.START_NFC_COMPONENT,
            SessionState.NFC_MRZ_SCANNING, SessionState.GENERATE_OAUTH_TOKEN, SessionState.NFC_DATA_VERIFICATION,
            SessionState.PROCESSING_DATA)
        val ident = startIdent("TST-NFC01", app)
        ident.findViewById<View>(ResourceIds.readyButton).performClick()
        val landing = fragment<de.valvidex.core.ui.main.NfcLandingFragment>(ident)
        // The OAuth token is already in the shared session holder when the landing screen shows.
        assertTrue(SessionFrameHolder.getInstance().nfcOauthToken.isNotEmpty())

        // Drains the intents already started for result, so the check after the click only sees
        // what the action button started.
        while (shadowOf(ident).nextStartedActivityForResult != null) {
            // what started the ident screen
        }
        landing.actionButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // no chip reader: nothing is started and the session waits in the MRZ scanning state
        assertNull(shadowOf(ident).nextStartedActivityForResult)
        // The backend's session has not moved past the MRZ scanning state.
        assertEquals(SessionState.NFC_MRZ_SCANNING, backend.idents["TST-NFC01"]!!.state)
        // The landing fragment is still attached to the activity.
        assertTrue(landing.isAdded)
    }
}
