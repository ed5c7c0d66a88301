package ellevex.android.utils

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Which URLs the WebView hands out of the app (AppWebViewClient.shouldOverrideUrlLoading,
 * JavaScriptInterface.openInBrowser), one case per rule of UrlClassifier.isKnownUrl.
 */
class UrlClassifierTest {

    private val state = AppSettings2().apply {
        // The remote-config regex of external URLs and the referrer, as the app keeps them in state.
        deviceId = "partner\\.example/offer"
        referrer = "https://ref.example/landing"
    }

    @Test
    fun eachRuleOfIsKnownUrlMatchesItsKindOfUrl() {
        val known = listOf(
            "intent://scan/#Intent;scheme=zxing;end",
            "acmebet://open",
            "https://www.acmebetpay.example/android/",
            "https://c.paypal.com",
            "https://acmebet.getfeedback.example/survey",
            "https://m-casino.acmebet.example/lobby",
            "acmebet-casino://game/1",
            "https://www.acmebet.de.example/#android",
            "https://aws.acmebetdev.com.example/#android",
            "https://www.ellevex.example/help?nativeBrowser=true",
            "https://www.ellevex.example/help?x=1&browser=true",
            "https://partner.example/offer/42",
            "https://ref.example/landing"
        )
        known.forEach { assertTrue(it, UrlClassifier.isKnownUrl(it, state)) }
    }

    @Test
    fun pagesOfTheSiteItselfStayInTheWebView() {
        val unknown = listOf(
            "https://www.ellevex.example/sports",
            // the own host needs both the root path and the "android" fragment
            "https://www.acmebet.de.example/de/#android",
            "https://www.acmebet.de.example/",
            // the pay page is matched exactly
            "https://www.acmebetpay.example/android/checkout",
            "https://other.example/#android"
        )
        unknown.forEach { assertFalse(it, UrlClassifier.isKnownUrl(it, state)) }
    }

    @Test
    fun casinoGameHostsMatchThemselvesAndTheirSubdomainsOnly() {
        assertTrue(UrlClassifier.isKnownCasinoGameUrl("https://greentube.com/game"))
        assertTrue(UrlClassifier.isKnownCasinoGameUrl("https://eu.THUNDERKICK.com/play"))
        assertFalse(UrlClassifier.isKnownCasinoGameUrl("https://notgreentube.com/game"))
        assertFalse(UrlClassifier.isKnownCasinoGameUrl("not a url"))
    }

    @Test
    fun appIntentsAreTheAcmebetAndIntentSchemes() {
        assertTrue(UrlClassifier.isAppIntent("intent://x"))
        assertFalse(UrlClassifier.isAppIntent(null))
        assertFalse(UrlClassifier.isAppIntent("https://intent.example/"))
    }
}
