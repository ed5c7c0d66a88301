package de.valvidex.core.network;

import android.nfc.NfcAdapter;

import de.valvidex.ai.websocket.Corners;
import de.valvidex.ai.websocket.DeviceFeature;
import de.valvidex.ai.websocket.Platform;
import de.valvidex.ai.websocket.RequestFactory;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.StartRequest;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.WebSocketRequest;
import de.valvidex.ai.websocket.messagepack.MessagePackHelper;
import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.data.easyrs.UiHelper;
import de.valvidex.core.dto.SessionFrameHolder;
import de.valvidex.core.util.EnvironmentSetup;
import de.valvidex.core.util.IDnowCommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okio.ByteString;

/**
 * WebSocketClient manages the WebSocket connection.
 * It creates requests such as the {@link StartRequest} and sends them to the server.
 * Incoming events are passed to its listeners.
 */
public class WebSocketClient implements NetworkCallback {

    public static WebSocketClient instance;

    /**
     * Holds an id, which increments for each paket in this client.
     */
    public static int requestCounter = 0;

    /**
     * Listener interface needed for notifications about WebSocket events.
     */
    public interface SocketCallback {

        /**
         * The websocket has succesfully connected.
         */
        void onConnected();

        /**
         * A websocket frame has been received.
         *
         * @param bytes The received frame data.
         */
        void onMessage(byte[] bytes);
    }

    public WebSocket webSocket;
    public boolean connected = false;
    public boolean connecting = false;
    public boolean manuallyClosed = false;
    public WebSocketRequest lastRequest;
    public SessionState lastState;
    public OkHttpClient httpClient;
    public SocketEventListener listener;
    public List<SocketCallback> listeners;
    public Runnable retryAction;

    public String token;

    public WebSocketClient(String token) {
        init(token);
    }

    /**
     * Resets all connection state, so init can be called again to reuse the client with a new
     * token.
     */
    public final void init(String token) {
        OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
        httpBuilder.pingInterval(5, TimeUnit.SECONDS);

        httpClient = httpBuilder.build();
        listener = new SocketEventListener(this);
        listeners = new ArrayList<SocketCallback>();
        this.token = token;

        EnvironmentSetup setup = new EnvironmentSetup();
        setup.init();

        lastRequest = null;
        lastState = null;
        retryAction = null;
        manuallyClosed = false;
        connected = false;
        connecting = false;

    }

    /**
     * Sends a WebSocketRequest to the connected server.
     *
     * @param request The WebSocketRequest to be send. The WebSocketRequest is transformed to a MessagePack object automatically.
     * @param state   The caller state of this function call.
     * @return True on success, False otherwise.
     */
    public final boolean sendRequest(WebSocketRequest request, SessionState state) {

        boolean success = false;

        String message = "Send message with Command: " + request.getCommand() + " State: " + state;

        try {
            byte[] requestBytes = MessagePackHelper.packRequest(request);

            // Before connect() has created a socket, webSocket is null. The exception from this
            // line is caught below and false is returned.
            long bufferSize = requestBytes.length + webSocket.queueSize();

            // Once the queued bytes plus this frame reach the limit, FRONT_SECURITY_FEATURE frames
            // are dropped and the socket stays open. In any other state the socket is cancelled
            // and both flags are cleared.
            if (bufferSize >= 19922944) {
                if (state == SessionState.FRONT_SECURITY_FEATURE) {
                    return false;
                }
                webSocket.cancel();
                connected = false;
                connecting = false;
                return success;
            }

            // RECONNECT requests are never recorded, so lastRequest and lastState keep the last
            // other request. Requests are recorded even when the socket is not yet connected.
            if (Command.RECONNECT != request.getCommand()) {
                lastRequest = request;
                lastState = state;
            }

            // While not connected the frame is not sent and false is returned.
            if (connected) {
                success = webSocket.send(ByteString.of(requestBytes));
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }

        return success;
    }

    public void connect() {
        // Cleared first so that a later failure reconnects automatically again.
        manuallyClosed = false;
        Request request;

        if (IDnowCommonUtils.isNetworkConnected(IDnowOrchestrator.context)) {

            Request.Builder requestBuilder = new Request.Builder();
            String url = IDnowEnvironment.resolveBaseUrl(IDnowOrchestrator.config.customizationId, IDnowEnvironment.UrlKind.WEBSOCKET);

            requestBuilder.url(url);

            request = requestBuilder.build();

            // Only connecting is checked, and it stays true after onOpen. Repeated calls therefore
            // do nothing until disconnect, a failure or a buffer overflow clears it.
            if (connecting) {
                return;
            }
            webSocket = httpClient.newWebSocket(request, listener);
            connecting = true;
        } else {
            // Without network no socket is opened, and retryAction, if set, is the only follow-up.
            if (retryAction != null) {
                retryAction.run();
            }
        }
    }

    /**
     * Retrieves the next unique Id for a websocket frame.
     *
     * @return The next unique Id
     */
    public int nextRequestId() {
        // requestCounter is static, so ids are unique across all client instances. The class lock
        // keeps concurrent callers from getting the same id, and the first id handed out is 1.
        synchronized (WebSocketClient.class) {
            requestCounter++;
            return requestCounter;
        }
    }

    /**
     * Creates a StartRequest and sends it to the websocket.
     */
    public void sendStartRequest() {

        StartRequest request;

        // platform and device features are only sent from version 2.12.0 on
        boolean playIntegrityPressent = true;
        // lastError is read here as a dotted three-part version and compared with 2.12.0. Platform
        // and device features are sent only if it is at least that version.
        boolean dumpState = !UiHelper.isEmptyString(SessionFrameHolder.getInstance().lastError);

        if (dumpState) {

            try {
                String[] res = SessionFrameHolder.getInstance().lastError.split("\\.");
                if (res == null || res.length!=3){
                    playIntegrityPressent = false;
                }
                else {
                    int[] referenceVersion = new int[]{2,12,0};
                    // Parts are compared left to right, and the first differing part decides.
                    // 2.13.0 and 3.0.0 pass, 2.11.9 fails, and 2.12.0 passes because no part
                    // differs. Two or four parts, or a non-numeric part, fail.
                    for (int i = 0; i < res.length; i++) {
                         int current = Integer.parseInt(res[i]);
                        if (current != referenceVersion[i]){
                            if (current > referenceVersion[i]){
                                playIntegrityPressent = true;
                                break;
                            }
                            else{
                                playIntegrityPressent = false;
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                String message = SessionFrameHolder.getInstance().lastError + " version could not be checked";
                playIntegrityPressent = false;
                e.printStackTrace();
            }


        } else {
            playIntegrityPressent = false;
        }


        if (playIntegrityPressent){

            List<DeviceFeature> deviceFeatures = new ArrayList<>();

            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(IDnowOrchestrator.context);
            if (nfcAdapter != null) {
                deviceFeatures.add(DeviceFeature.NFC);
            }

            String packageName = IDnowOrchestrator.context.getPackageName();

            Platform platform = Platform.ANDROID_IDNOW;

            // The two listed package names report ANDROID_IDNOW, and every other app reports
            // ANDROID_SDK.
            if (packageName.equals("io.idnow.autoident") || packageName.equals("de.valvidex.androidaidemo")) {
                platform = Platform.ANDROID_IDNOW;
            } else {
                platform = Platform.ANDROID_SDK;
            }

            request = RequestFactory.createStartRequest(nextRequestId(), token, platform, deviceFeatures);
        }
        else {
            request = RequestFactory.createStartRequest(nextRequestId(), token, null, null);
        }

        sendRequest(request, SessionState.START);
    }

    /**
     * Sends a SecurityFeature request to the server.
     *
     * @param state    The State in which the SDK currently is.
     * @param image    The image to be sent
     * @param corners  Corners of the image
     * @param duration Duration of the capturing
     */
    public void sendSecurityFeatureRequest(SessionState state, final byte[] image, final Corners corners, final int identificationMethodId, final long duration) {
        sendRequest(RequestFactory.createSecurityFeatureRequest(identificationMethodId, token, state, image, corners, duration), state);
    }

    /**
     * Disconnects the WebSocket from the server.
     */
    public void disconnect() {
        // Set before closing so that SocketEventListener.onFailure does not reconnect.
        this.manuallyClosed = true;
        connected = false;
        connecting = false;
        if (webSocket == null) {
            return;
        }
        // 1000 is the WebSocket normal-closure code.
        webSocket.close(1000, "Normal disconnect");
        webSocket = null;
        // retryAction is cleared only when a socket existed. With no socket, the method returns
        // before this line.
        retryAction=null;
    }

    /**
     * Gives the shared client the token of a new session; the connection stays as it is.
     */
    public void updateToken(String token) {
        this.token = token;
    }

    /**
     * Registers a SocketCallback.
     *
     * @param callback The listener to be added.
     */
    public void addListener(SocketCallback callback) {
        // Listeners are notified in the order they were added.
        this.listeners.add(callback);
    }

}
