/*
 * Tests the MessagePack protocol over WebSockets. The first test runs a local MockWebServer whose
 * listener reads a frame's command name, decodes the frame as that command's request, queues it,
 * and answers only START with a hand-built reply; the client packs requests with packRequest and
 * queues raw reply bytes. All decoding and assertions run on the test thread through the two
 * blocking queues. The second test decodes frames directly, with the command chosen by the caller,
 * and the third pins SessionState ordinals.
 */
package de.valvidex.ai.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.WebSocketRequest;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.ai.websocket.messagepack.MessagePackHelper;
import de.valvidex.ai.websocket.nfc.GenerateOauthTokenResponse;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.ByteString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WebSocketProtocolTest {

    @Test
    public void startRequestAndResponseRoundTripInBinaryFrames() throws Exception {
        // Capacity 2 covers the two requests this test sends; add throws if a third arrives.
        final BlockingQueue<WebSocketRequest<?>> received = new ArrayBlockingQueue<>(2);
        // Only START is answered, so one slot suffices.
        final BlockingQueue<byte[]> replies = new ArrayBlockingQueue<>(1);
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                try {
                    // the server reads the command first, then decodes the frame as that command's request
                    Map<?, ?> frame = MessagePackHelper.objectMapper.readValue(bytes.toByteArray(), Map.class);
                    Command command = Command.valueOf((String) frame.get("command"));
                    WebSocketRequest<?> request = command.unpackRequest(MessagePackHelper.objectMapper, bytes.toByteArray());
                    received.add(request);
                    // Requests other than START are only recorded, so the security feature request
                    // gets no reply.
                    if (command != Command.START) {
                        return;
                    }
                    // The reply is written as a map with the wire's snake_case keys, so the
                    // client's decoder is tested against raw field names rather than against its
                    // own encoder.
                    Map<String, Object> reply = new LinkedHashMap<>();
                    reply.put("id", request.getId());
                    reply.put("command", "START");
                    reply.put("version", "9.9.9");
                    // Echoing the request's token ties the reply to the request.
                    reply.put("token", request.getToken());
                    reply.put("next_state", "FRONT_SEGMENTATION");
                    reply.put("data", Collections.emptyMap());
                    Map<String, Object> feedback = new LinkedHashMap<>();
                    feedback.put("title_key", "hold.still");
                    feedback.put("description_key", "hold.still.text");
                    feedback.put("display_duration", 3);
                    reply.put("feedback_messages", Collections.singletonList(feedback));
                    webSocket.send(ByteString.of(MessagePackHelper.objectMapper.writeValueAsBytes(reply)));
                } catch (IOException e) {
                    // On a decode error the server closes with 1011 (internal error), so the
                    // client sees a failed exchange and its poll times out.
                    webSocket.close(1011, e.getMessage());
                }
            }
        }));
        // Port 0 on loopback lets the system pick a free port; server.url then reports it.
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        OkHttpClient client = new OkHttpClient();
        WebSocket socket = client.newWebSocket(new Request.Builder().url(server.url("/ws/v1")).build(), new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                // The client listener only stores bytes, so a decoding failure surfaces on the
                // test thread instead of inside the socket's callback thread.
                replies.add(bytes.toByteArray());
            }
        });
        try {
            StartRequest start = RequestFactory.createStartRequest(7, "session-token", Platform.ANDROID_SDK,
                    Arrays.asList(DeviceFeature.NFC));
            // send returns true once the message is queued for sending, not once the server has
            // received it.
            assertTrue(socket.send(ByteString.of(MessagePackHelper.packRequest(start))));

            // poll returns null after 10 seconds, which makes the following getId call fail with a
            // NullPointerException.
            StartRequest decoded = (StartRequest) received.poll(10, TimeUnit.SECONDS);
            assertEquals(7, decoded.getId());
            assertEquals("session-token", decoded.getToken());
            // The factory sets the START state itself; createStartRequest takes no state argument.
            assertEquals(SessionState.START, decoded.getState());
            assertEquals(Platform.ANDROID_SDK, decoded.getData().getPlatform());
            assertEquals(Arrays.asList(DeviceFeature.NFC), decoded.getData().getDeviceFeatures());

            // The reply is decoded by Command.START, not by its own command field.
            WebSocketResponse<?> response = Command.START.unpackResponse(MessagePackHelper.objectMapper,
                    replies.poll(10, TimeUnit.SECONDS));
            assertTrue(response instanceof StartResponse);
            assertEquals(Command.START, response.getCommand());
            assertEquals(SessionState.FRONT_SEGMENTATION, response.getNextState());
            assertEquals("hold.still", response.getFeedbackMessages().get(0).getTitleKey());
            assertEquals(3, response.getFeedbackMessages().get(0).getDisplayDuration());
            // The reply has no confirm messages key, so the field stays null.
            assertNull(response.getConfirmMessages());

            byte[] image = {(byte) 0xff, (byte) 0xd8, 0, 1, 2};
            // The eighth argument, 52, is the value getY4 returns.
            Corners corners = new Corners(1, 2, 101, 2, 1, 52, 101, 52);
            assertTrue(socket.send(ByteString.of(MessagePackHelper.packRequest(RequestFactory.createSecurityFeatureRequest(
                    8, "session-token", SessionState.FRONT_SECURITY_FEATURE, image, corners, 1500L)))));
            SecurityFeatureRequest security = (SecurityFeatureRequest) received.poll(10, TimeUnit.SECONDS);
            assertEquals(SessionState.FRONT_SECURITY_FEATURE, security.getState());
            // Arrays.equals compares the image bytes one by one, as the array's own equals would
            // only compare references.
            assertTrue(Arrays.equals(image, security.getData().image));
            assertEquals(52.0, security.getData().corners.getY4(), 0.0);
            assertEquals(1500L, security.getData().duration);
        } finally {
            socket.cancel();
            // Shutting down the dispatcher's executor, along with the server, stops the test from
            // leaving background threads running.
            client.dispatcher().executorService().shutdown();
            server.shutdown();
        }
    }

    @Test
    public void responsesDecodeByTheirCommandAndUnknownStatesFail() throws Exception {
        // The frame has no command key; the response class comes only from the Command that
        // unpackResponse is called on.
        Map<String, Object> frame = new LinkedHashMap<>();
        frame.put("id", 3);
        frame.put("next_state", "NFC_DATA_VERIFICATION");
        frame.put("data", Collections.singletonMap("token", "oauth"));
        // An unknown key must be ignored rather than fail decoding.
        frame.put("unknown", "ignored");
        byte[] bytes = MessagePackHelper.objectMapper.writeValueAsBytes(frame);

        GenerateOauthTokenResponse response = (GenerateOauthTokenResponse)
                Command.GENERATE_OAUTH_TOKEN.unpackResponse(MessagePackHelper.objectMapper, bytes);
        assertEquals("oauth", response.getData().getToken());
        assertEquals(SessionState.NFC_DATA_VERIFICATION, response.getNextState());

        // A next_state name that SessionState lacks is expected to make unpackResponse throw an
        // IOException.
        frame.put("next_state", "NO_SUCH_STATE");
        try {
            Command.START.unpackResponse(MessagePackHelper.objectMapper, MessagePackHelper.objectMapper.writeValueAsBytes(frame));
            fail("a state that the client does not know must not decode");
        } catch (IOException expected) {
        }
    }

    @Test
    public void sessionStateOrdinalsMatchTheSwitchesOnThem() {
        // Pinning ordinals at sampled positions makes inserting or reordering constants before
        // them fail this test.
        assertEquals(2, SessionState.FRONT_SEGMENTATION.ordinal());
        assertEquals(15, SessionState.OCR_CONFIRMATION.ordinal());
        assertEquals(22, SessionState.FRONT_SECURITY_FEATURE.ordinal());
        assertEquals(28, SessionState.JALVOLIA_LIVENESS.ordinal());
        assertEquals(33, SessionState.SHOW_FRONT_SECURITY_INSTRUCTION.ordinal());
        assertEquals(42, SessionState.ADDITIONAL_DOCUMENT_IMAGE_CAPTURE.ordinal());
        assertEquals(49, SessionState.NFC_DATA_VERIFICATION.ordinal());
        assertEquals(57, SessionState.BANKTRANSFER_END.ordinal());
    }
}
