/*
 * Connects three threads. Any thread queues an input with send; the thread running run takes the
 * inputs one by one, records the input's state in currentState and its step in current, and starts
 * that step. The socket's callbacks, onConnected and onMessage, read that pair to send the start
 * or reconnect request and to route each decoded reply. deliver then passes the result to the main
 * thread. The constructor registers the controller with the WebSocketClient, and stop unregisters
 * it.
 */
package de.valvidex.core.services;

import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import de.valvidex.ai.websocket.ReconnectRequest;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.WebSocketRequest;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.ai.websocket.messagepack.MessagePackHelper;
import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.data.FrameData;
import de.valvidex.core.data.ImageConverter;
import de.valvidex.core.data.ServiceDataManager;
import de.valvidex.core.dto.ServiceInput;
import de.valvidex.core.dto.SessionFrameHolder;
import de.valvidex.core.dto.ServiceResponse;
import de.valvidex.core.dto.SessionFrameHolder;
import de.valvidex.core.network.NetworkCallback;
import de.valvidex.core.network.WebSocketClient;
import de.valvidex.core.processing.Tracker;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.util.Analytics2;
import de.valvidex.core.util.UiSettings;

/**
 * Runs the session's steps: the ident screen's inputs are taken one at a time on the controller's
 * thread and started by the step of their state; the server's frames are decoded here and the
 * step that runs turns them into the response that goes to the ident screen's handler (what 1).
 * A state without a step of its own sends the plain request of its command; a face picture's
 * request carries the camera's latest frame, the 3D liveness the face SDK's face map.
 */
public class ServiceController implements Runnable, WebSocketClient.SocketCallback {

    public final NetworkCallback network;
    public final ServiceDataManager frameStore;
    public final Tracker tracker;
    public final ImageConverter imageConverter;
    /**
     * One step object can serve several states: the classification step serves four, and the
     * instruction step serves seven. Any state a step holds is therefore shared among those
     * states.
     */
    public final Map<SessionState, ServiceStep> services = new EnumMap<>(SessionState.class);
    /**
     * The queue is unbounded. Any thread fills it through send, and only run takes from it.
     */
    public final LinkedBlockingQueue<ServiceInput> inputs = new LinkedBlockingQueue<>();
    public final OcrProcessingService ocrProcessing;
    /**
     * The same listener goes to the classification step. A click on the capture screen fills its
     * cachedOptions, and the classification reads them later.
     */
    public final ContinueClickListener continueListener = new ContinueClickListener();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * current and currentState are written on the run thread and read in onMessage on the socket's
     * thread. volatile makes each write visible there.
     */
    public volatile ServiceStep current;
    public volatile SessionState currentState;
    public volatile boolean running = true;
    /**
     * Set when the connection failed: once it is back the server is asked where the session
     * stands instead of starting it again.
     */
    public volatile boolean connectionLost;

    public ServiceController(NetworkCallback network, ServiceDataManager frameStore, Tracker tracker,
                             ImageConverter imageConverter) {
        this.network = network;
        this.frameStore = frameStore;
        this.tracker = tracker;
        this.imageConverter = imageConverter;
        // The OCR step is kept in a field because reset and stopCapture must reach it later.
        ocrProcessing = new OcrProcessingService(frameStore, network, imageConverter, tracker);
        ServiceStep classification = new ClassificationService(frameStore, network, imageConverter, continueListener);
        ServiceStep tracking = new TrackingConfirmationService(network, tracker);
        ServiceStep capture = new DocumentCaptureService(network, imageConverter);
        ServiceStep instruction = new SecurityFeatureInstructionService(network);
        ServiceStep face = new FaceComparisonService(network);
        // Each put maps all the states it lists to one instance. If a later put names a state
        // again, its step replaces the earlier one.
        put(classification, SessionState.FRONT_CLASSIFICATION, SessionState.BACK_CLASSIFICATION,
                SessionState.FRONT_SUB_CLASSIFICATION, SessionState.BACK_SUB_CLASSIFICATION);
        put(tracking, SessionState.FRONT_TRACKING_CONFIRMATION, SessionState.BACK_TRACKING_CONFIRMATION);
        put(capture, SessionState.FRONT_DOCUMENT_IMAGE_CAPTURE, SessionState.BACK_DOCUMENT_IMAGE_CAPTURE);
        put(ocrProcessing, SessionState.FRONT_OCR, SessionState.BACK_OCR);
        put(new OcrConfirmService(network), SessionState.OCR_CONFIRMATION);
        put(face, SessionState.FACE_COMPARISON);
        put(new CaptureSession(network, imageConverter), SessionState.FRONT_SECURITY_FEATURE, SessionState.BACK_SECURITY_FEATURE);
        put(instruction, SessionState.SHOW_FRONT_SECURITY_INSTRUCTION, SessionState.SHOW_FRONT_OCR_INSTRUCTION,
                SessionState.SHOW_BACK_OCR_INSTRUCTION, SessionState.SHOW_FACE_INSTRUCTION,
                SessionState.SHOW_FACE_FRONTAL_INSTRUCTION, SessionState.SHOW_DOCUMENT_INSTRUCTION,
                SessionState.SHOW_JALVOLIA_INSTRUCTION);
        put(new UserFeedbackService(network), SessionState.USER_FEEDBACK);
        put(new SubmitUserInputService(network), SessionState.SUBMIT_DOCUMENT_DATA_INPUT, SessionState.SHOW_DOCUMENT_DATA_INPUT);
        put(new AdditionalDocumentService(network), SessionState.ADDITIONAL_DOCUMENT_IMAGE_CAPTURE);
        put(new DocumentPreviewService(network), SessionState.DOCUMENT_IMAGE_CONFIRMATION);
        put(new NfcSupportService(network), SessionState.DOCUMENT_SUPPORTS_NFC);
        put(new NfcMrzScanningService(network), SessionState.NFC_MRZ_SCANNING);
        put(new OauthTokenService(network), SessionState.GENERATE_OAUTH_TOKEN);
        put(new NfcDataVerificationService(network), SessionState.NFC_DATA_VERIFICATION);
        put(new EsigningMobileNumberService(network), SessionState.ESIGNING_INPUT_MOBILE_NUMBER);
        put(new EsigningApprovalPhrasesService(network), SessionState.ESIGNING_GET_APPROVAL_PHRASES);
        put(new EsigningSubmittedService(network), SessionState.ESIGNING_CONSENT_SCREEN_AND_SEND_OTP_SMS);
        ((WebSocketClient) network).addListener(this);
    }

    /**
     * The method is final because the constructor calls it, so a subclass cannot change the
     * registration before its own fields exist.
     */
    public final void put(ServiceStep step, SessionState... states) {
        for (SessionState state : states) {
            services.put(state, step);
        }
    }

    /**
     * offer on an unbounded LinkedBlockingQueue returns at once, so screens can call this from the
     * main thread.
     */
    public void send(ServiceInput input) {
        inputs.offer(input);
    }

    @Override
    public void run() {
        while (running) {
            ServiceInput input;
            try {
                // The 100 ms timeout makes the loop check running at least that often. A plain
                // take would block forever on an empty queue after stop.
                input = inputs.poll(100, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                // An interrupt ends the loop for good. There is no retry.
                return;
            }
            // An input that was taken after stop is dropped without starting anything.
            if (input == null || !running) {
                continue;
            }
            // Both fields are set before start runs, so a reply that arrives while the step is
            // starting is already routed to this step and state.
            currentState = input.state;
            ServiceStep step = services.get(input.state);
            current = step;
            try {
                if (step != null) {
                    step.start(input);
                } else {
                    sendStateRequest(input.state);
                }
            } catch (RuntimeException e) {
                Analytics2.logError("Step failed", input.state + ": " + e);
            }
        }
    }

    /**
     * The command whose plain request a state without a step of its own sends.
     */
    public static Command commandOf(SessionState state) {
        // The explicit cases cover states whose command has another name. The default returns the
        // command whose name equals the state's name, but only if that command has a request
        // class. Otherwise it returns null, and sendStateRequest then logs and sends nothing.
        switch (state) {
            case PROCESSING_DATA:
                return Command.FINISH;
            case FRONT_SEGMENTATION:
            case BACK_SEGMENTATION:
                return Command.SEGMENTATION;
            case FRONT_MANUAL_CLASSIFICATION:
                return Command.MANUAL_CLASSIFICATION;
            case FACE_FRONTAL_IMAGE_VERIFICATION:
                return Command.FRONTAL_IMAGE_VERIFICATION;
            case FACE_LOOKLEFT_IMAGE_VERIFICATION:
                return Command.LOOKLEFT_IMAGE_VERIFICATION;
            case FACE_LOOKRIGHT_IMAGE_VERIFICATION:
                return Command.LOOKRIGHT_IMAGE_VERIFICATION;
            case FACE_LIVENESS:
                return Command.LIVE_DETECTION;
            case FRONT_SECURITY_FEATURE:
            case BACK_SECURITY_FEATURE:
                return Command.SECURITY_FEATURE;
            case BANKTRANSFER_INTRO:
                return Command.BANKTRANSFER_START;
            default:
                for (Command command : Command.values()) {
                    if (command.name().equals(state.name()) && command.getRequestClass() != null) {
                        return command;
                    }
                }
                return null;
        }
    }

    /**
     * The plain request carries what its state's screen left in the holder: the typed signing
     * code (or RESEND), and whether the bank transfer's page ended in success.
     */
    public void sendStateRequest(SessionState state) {
        Command command = commandOf(state);
        if (command == null) {
            Analytics2.log("No request for state " + state);
            return;
        }
        WebSocketClient client = (WebSocketClient) network;
        Map<String, Object> fields = new LinkedHashMap<>();
        // Each plain request takes a fresh id from the client, along with the session token the
        // client holds.
        fields.put("id", client.nextRequestId());
        fields.put("token", client.token);
        fields.put("state", state);
        Map<String, Object> data = new LinkedHashMap<>();
        // A face state's picture is the camera's latest frame, as JPEG.
        FrameData frame = state == SessionState.FACE_FRONTAL_IMAGE_VERIFICATION || state == SessionState.FACE_LOOKLEFT_IMAGE_VERIFICATION
                || state == SessionState.FACE_LOOKRIGHT_IMAGE_VERIFICATION ? frameStore.getImage(true) : null;
        if (frame != null) {
            // The latest frame is converted from YUV to a bitmap and then compressed to JPEG with
            // the value UiSettings.getOpacity gives.
            data.put("image", imageConverter.compressToJpeg(imageConverter.yuvToBitmap(frame.data, frame.width, frame.height),
                    UiSettings.getInstance().getOpacity()));
        }
        // These two values are read from the holder as they stand when the request is built. The
        // screen must have stored them before queuing this state.
        if (state == SessionState.JALVOLIA_LIVENESS) {
            data.put("face_map", SessionFrameHolder.getInstance().faceMap);
            data.put("audit_trail", SessionFrameHolder.getInstance().auditTrail);
        }
        // In these two states the holder's identifier or finished value is sent under the key the
        // server expects.
        if (state == SessionState.ESIGNING_ENTER_OTP) {
            data.put("otpCode", SessionFrameHolder.getInstance().identifier);
        } else if (state == SessionState.BANKTRANSFER_END) {
            data.put("paymentSuccessful", SessionFrameHolder.getInstance().finished);
        }
        // data is always present, even when it stays empty.
        fields.put("data", data);
        // Jackson copies the map onto the command's request class. A key must match one of that
        // class's properties to be carried into the request.
        WebSocketRequest request = MessagePackHelper.objectMapper.convertValue(fields, command.getRequestClass());
        client.sendRequest(request, state);
    }

    @Override
    public void onConnected() {
        WebSocketClient client = (WebSocketClient) network;
        // The reconnect path needs both the lost flag and a known last state; in every other case,
        // including the first connection, the session starts anew. The flag is cleared before
        // sending, so a later onConnected starts fresh unless the connection is marked lost again.
        if (connectionLost && client.lastState != null) {
            connectionLost = false;
            client.sendRequest(new ReconnectRequest(client.nextRequestId(), client.token, client.lastState,
                    new ReconnectRequest.Data()), client.lastState);
        } else {
            client.sendStartRequest();
        }
    }

    @Override
    public void onMessage(byte[] bytes) {
        ServiceResponse response;
        try {
            // The bytes are parsed twice. The first parse only reads the command name; the second,
            // typed parse is done by that command. An unknown or missing name throws and ends up
            // in the catch below.
            JsonNode tree = MessagePackHelper.objectMapper.readTree(bytes);
            Command command = Command.valueOf(tree.get("command").asText());
            WebSocketResponse decoded = command.unpackResponse(MessagePackHelper.objectMapper, bytes);
            // Heartbeats are decoded like any other message but are dropped before routing, so the
            // screen never sees them.
            if (command == Command.HEARTBEAT) {
                return;
            }
            // Reading the volatile field once means the null check and the onResult call below use
            // the same step.
            ServiceStep step = current;
            if (command == Command.START || command == Command.RECONNECT || command == Command.ABORT || step == null) {
                // START and ABORT replies carry fixed states. A reconnect reply, or a reply that
                // arrives when no step runs, carries the state of the last input taken.
                SessionState state = command == Command.START ? SessionState.START
                        : command == Command.ABORT ? SessionState.ABORTED : currentState;
                response = new ServiceResponse(state, decoded);
            } else {
                // The running step turns the reply into the response. A step that has finished
                // still receives late replies while it stays current.
                response = step.onResult(decoded);
            }
        } catch (Exception e) {
            deliver(2, "Unreadable server message: " + e.getMessage());
            return;
        }
        deliver(1, response);
    }

    /**
     * Hands a response (what 1) or an error text (what 2) to the ident screen on the main thread.
     */
    public void deliver(final int what, final Object payload) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // running is checked when the posted task runs, not when it is posted, so a
                // message queued just before stop is dropped.
                if (!running) {
                    return;
                }
                // If the current activity is not the ident screen, the message is dropped.
                Object activity = IDnowOrchestrator.getInstance().activity;
                if (activity instanceof IDnowActivity) {
                    ((IDnowActivity) activity).messageHandler.obtainMessage(what, payload).sendToTarget();
                }
            }
        });
    }

    /**
     * Forgets the inputs that wait and stops the OCR step that waits for frames.
     */
    public void reset() {
        // A step that has already started keeps running. Only inputs that have not been taken yet
        // are discarded.
        inputs.clear();
        ocrProcessing.reset();
    }

    public void stopCapture() {
        // Unlike reset, this leaves the queued inputs in place and only resets the OCR step.
        ocrProcessing.reset();
    }

    public void stop() {
        // After this, the run loop exits within about 100 ms and the socket stops calling this
        // controller. The current step is not stopped here.
        running = false;
        inputs.clear();
        ((WebSocketClient) network).listeners.remove(this);
    }
}
