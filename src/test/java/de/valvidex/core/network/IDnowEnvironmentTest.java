/*
 * Checks how IDnowEnvironment.resolveBaseUrl picks a base URL from an ident id and a UrlKind once
 * the SDK holds a config. A built-in environment is chosen by the id's prefix, and the id must
 * also match that environment's pattern. Anything else, including a null id, resolves to the live
 * URLs. Custom environments in the config are tried first, and the second test adds one after
 * initialize and expects it to be used.
 */
package de.valvidex.core.network;

import static org.junit.Assert.assertEquals;

import de.valvidex.core.IDnowConfig;
import de.valvidex.core.IDnowSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class IDnowEnvironmentTest {

    private IDnowConfig config;

    @Before
    public void setUp() {
        // A config from the builder with no custom environments added. initialize gets a null
        // context, which these lookups do without.
        config = IDnowConfig.Builder.getInstance().build();
        IDnowSDK.getInstance().initialize(null, config);
    }

    @Test
    public void identIdsResolveToTheirEnvironmentAndUnknownOnesToLive() {
        assertEquals("https://api.test.platform.example/",
                IDnowEnvironment.resolveBaseUrl("TST-ABCDE", IDnowEnvironment.UrlKind.REST));
        assertEquals("wss://ai.test.partner.example/ws/v1",
                IDnowEnvironment.resolveBaseUrl("TST-ABCDEF-GH", IDnowEnvironment.UrlKind.WEBSOCKET));
        assertEquals("https://ai.dev1.platform.example/",
                IDnowEnvironment.resolveBaseUrl("DV1-ABCDE", IDnowEnvironment.UrlKind.CUSTOMIZATION));
        // a known prefix whose pattern does not match, an unknown prefix and no id at all fall back to LIVE
        assertEquals("https://api.platform.example/", IDnowEnvironment.resolveBaseUrl("TST-ABC", IDnowEnvironment.UrlKind.REST));
        assertEquals("https://api.platform.example/", IDnowEnvironment.resolveBaseUrl("XYZ-ABCDE", IDnowEnvironment.UrlKind.REST));
        assertEquals("wss://ai.platform.example/ws/v1", IDnowEnvironment.resolveBaseUrl(null, IDnowEnvironment.UrlKind.WEBSOCKET));
    }

    @Test
    public void customEnvironmentsComeFirstAndNeedTheirPatternToMatch() {
        config.customEnvironments.add(new IDnowEnvironment("TST", "http://127.0.0.1:1/rest/", "ws://127.0.0.1:1/ws",
                "http://127.0.0.1:1/custom/", "TST-.{5}$"));
        assertEquals("http://127.0.0.1:1/rest/", IDnowEnvironment.resolveBaseUrl("TST-ABCDE", IDnowEnvironment.UrlKind.REST));
        assertEquals("ws://127.0.0.1:1/ws", IDnowEnvironment.resolveBaseUrl("TST-ABCDE", IDnowEnvironment.UrlKind.WEBSOCKET));
        // The custom pattern TST-.{5}$ needs exactly five characters after TST-. TST-ABCDEF-GH has
        // nine, so it misses the custom entry and falls through to the built-in environment for
        // that shape of id.
        assertEquals("https://api.test.partner.example",
                IDnowEnvironment.resolveBaseUrl("TST-ABCDEF-GH", IDnowEnvironment.UrlKind.REST));
    }
}
