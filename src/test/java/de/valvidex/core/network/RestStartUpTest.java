package de.valvidex.core.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import de.valvidex.core.IDnowConfig;
import de.valvidex.core.IDnowSDK;
import de.valvidex.core.data.rest.IDnowClientInfo;
import de.valvidex.core.data.rest.IDnowMessagesResponse;
import de.valvidex.core.data.rest.IDnowStartResponse;
import de.valvidex.core.data.rest.StartBodyClientInfo;
import de.valvidex.core.data.rest.StartBodyRequest;

import java.util.Locale;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RestStartUpTest {

    private MockWebServer server;
    private Locale locale;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        // Port 0 lets the system pick a free port. The URLs below are built from server.url and
        // getPort, so they follow whatever port was chosen.
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        IDnowConfig config = IDnowConfig.Builder.getInstance().build();
        config.customEnvironments.add(new IDnowEnvironment("LOC", server.url("/rest/").toString(),
                "ws://127.0.0.1:" + server.getPort() + "/ws", server.url("/custom/").toString(), "LOC-.{5}$"));
        config.customizationId = "LOC-ABCDE";
        IDnowSDK.getInstance().initialize(null, config);
        // The default locale is global to the JVM, so it is saved here and restored in tearDown.
        // It is set to Germany so that Accept-Language comes out as de,en.
        locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        Locale.setDefault(locale);
    }

    @Test
    public void clientInfoThenStartThenWrongSdkMessage() throws Exception {
        IDnowRestInterface rest = IDnowEnvironment.getRestInterface();

        server.enqueue(new MockResponse().setBody("{\"shortname\":\"acme\",\"settings\":{\"isautoident\":true}}"));
        IDnowClientInfo info = rest.getInfo("LOC-ABCDE").execute().body();
        assertEquals("acme", info.getShortname());
        assertTrue(info.getClientSetting().isAutoIdent());
        RecordedRequest infoRequest = server.takeRequest();
        // The id-relative path is appended to the /rest/ base path of the LOC environment.
        assertEquals("/rest/api/v1/LOC-ABCDE", infoRequest.getPath());
        // no message marker: the interceptor adds nothing
        assertNull(infoRequest.getHeader("X-Client-Version"));

        StartBodyRequest body = new StartBodyRequest();
        body.setToken("app-token");
        body.setClientInfo(new StartBodyClientInfo("de", "de_DE", "1080", "1920", "ANDROIDSDK,4.12.0",
                "", "", "", "", true, "ConnectivityManager.TYPE_WIFI", "35", "robolectric"));
        server.enqueue(new MockResponse().setBody("{\"shortname\":\"acme\",\"idnowPlatformSessionKey\":\"sk-1\",\"mobile\":\"+49 1\"}"));
        IDnowStartResponse start = rest.startIdent(body, "app-token", "acme").execute().body();
        assertEquals("sk-1", start.getSessionKey());
        RecordedRequest startRequest = server.takeRequest();
        assertEquals("POST", startRequest.getMethod());
        assertEquals("/rest/api/v1/acme/identifications/app-token/start", startRequest.getPath());
        String sent = startRequest.getBody().readUtf8();
        // The body is checked as JSON text: the token set on the request and the true passed to
        // StartBodyClientInfo must both be serialized, the latter as flash.
        assertTrue(sent, sent.contains("\"token\":\"app-token\"") && sent.contains("\"flash\":true"));

        server.enqueue(new MockResponse().setBody("{\"wrongSdkMessage\":\"Please update\"}"));
        IDnowMessagesResponse messages = rest.getAssetMessages().execute().body();
        assertEquals("Please update", messages.getWrongSdkMessage());
        RecordedRequest messagesRequest = server.takeRequest();
        // a leading slash resolves against the host, not the base path
        assertEquals("/assets/messages.json", messagesRequest.getPath());
        assertEquals("unknown.android-4.12.0", messagesRequest.getHeader("X-Client-Version"));
        assertEquals("de,en", messagesRequest.getHeader("Accept-Language"));
        // Whatever marks this call for the interceptor is not sent on: no header named message
        // reaches the server.
        assertNull(messagesRequest.getHeader("message"));
    }

    @Test
    public void cancelGoesToTheCustomizationHostAndHttpErrorsAreNotSuccessful() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404).setBody("{}"));
        Response<IDnowMessagesResponse> response = IDnowEnvironment.getCustomizationInterface().getAssetMessages().execute();
        // An HTTP 404 raises no exception. execute returns a Response whose isSuccessful is false
        // and whose body is null, because Retrofit keeps the error body apart.
        assertFalse(response.isSuccessful());
        assertNull(response.body());

        server.enqueue(new MockResponse().setBody("{\"shortname\":\"acme\"}"));
        assertTrue(IDnowEnvironment.getCustomizationInterface().cancelIdent("tok", "acme").execute().isSuccessful());
        // Discards the recorded 404 request so the next takeRequest returns the cancel call.
        server.takeRequest();
        // The cancel path sits under /custom/, the base of the customization interface that
        // customizationId selected in setUp.
        assertEquals("/custom/api/v1/acme/identifications/tok/canceled", server.takeRequest().getPath());
    }
}
