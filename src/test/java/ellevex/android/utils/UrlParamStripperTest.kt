/*
 * Checks that stripBrowserParams takes the browser and nativeBrowser flags out of a URL's query
 * and keeps the other parameters in their order.
 */
package ellevex.android.utils

import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * The browser-control parameters are taken off a URL before it is opened outside the app.
 */
class UrlParamStripperTest {

    @Test
    fun bothFlagsAreRemovedWhereverTheyFollowAnotherParameter() {
        assertEquals(
            "https://www.ellevex.example/page?x=1&y=2",
            UrlParamStripper.stripBrowserParams("https://www.ellevex.example/page?x=1&nativeBrowser=true&y=2&browser=true")
        )
    }

    @Test
    fun aFlagFirstInTheQueryHandsItsQuestionMarkToTheNextParameter() {
        // When a flag directly follows "?", the next parameter takes over the "?" in place of its
        // "&": ?browser=true&section=3 becomes ?section=3.
        assertEquals("https://www.ellevex.example/terms?section=3",
            UrlParamStripper.stripBrowserParams("https://www.ellevex.example/terms?browser=true&section=3"))
        assertEquals("https://www.ellevex.example/terms?section=3&x=1",
            UrlParamStripper.stripBrowserParams("https://www.ellevex.example/terms?nativeBrowser=true&section=3&x=1"))
    }

    @Test
    fun aUrlWithoutTheFlagsIsUnchanged() {
        // browserless=1 begins with "browser" but is a different name, so it must survive
        // unchanged.
        val url = "https://www.ellevex.example/page?x=1&browserless=1"
        assertEquals(url, UrlParamStripper.stripBrowserParams(url))
    }
}
