package de.valvidex.core;

import android.app.Activity;
import android.content.Context;

import android.content.Intent;
import android.text.TextUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import de.valvidex.core.capture.CaptureCallback;
import de.valvidex.core.data.ImageConverter;
import de.valvidex.core.data.ServiceDataManager;
import de.valvidex.core.data.easyrs.UiHelper;
import de.valvidex.core.data.rest.IDnowClientInfo;
import de.valvidex.core.data.rest.IDnowResources;
import de.valvidex.core.data.rest.IDnowResourcesRequest;
import de.valvidex.core.dto.ServiceInput;
import de.valvidex.core.dto.SessionFrameHolder;
import de.valvidex.core.network.ApiCallback;
import de.valvidex.core.network.IDnowEnvironment;
import de.valvidex.core.network.NetworkCallback;
import de.valvidex.core.network.WebSocketClient;
import de.valvidex.core.processing.Tracker;
import de.valvidex.core.services.ServiceController;
import de.valvidex.core.store.FontStore;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.util.Analytics2;
import de.valvidex.core.util.LocalizedStrings;
import okhttp3.ResponseBody;

/**
 * Holds what the SDK's parts share during an ident: the host's configuration and listener, the
 * ident's token and what the start-up calls answered. It runs the REST start-up chain (client
 * info, start, resources and fonts, the signing flow's original data), then opens the ident
 * screen, whose session steps go out through send.
 */
public class IDnowOrchestrator {

    /**
     * The host's configuration, set by IDnowSDK.initialize; the REST and WebSocket URLs are
     * resolved from it.
     */
    public static IDnowConfig config;

    /**
     * The application context of the host.
     */
    public static Context context;

    public static IDnowOrchestrator instance;

    /**
     * The ident that is running.
     */
    public static class SessionConfig {
        /**
         * The ident id the host started, sent as the token of the start call.
         */
        public static String appToken;
    }

    /**
     * The host activity the ident was started from.
     */
    public Activity activity;
    /**
     * The host's listener; it gets the ident's result once.
     */
    public IDnowSDK.IDnowResultListener listener;
    public IDnowClientInfo clientInfo;
    public String shortname;
    public String sessionKey;
    /**
     * False when the client's settings don't allow this SDK for the ident.
     */
    public boolean sdkVersionSupported = true;
    public int uploadedFileCount;
    public boolean uploadFinished;
    /**
     * The camera settings of the capture that runs, shared with the capture controller.
     */
    public CaptureCallback cameraState;
    public ImageConverter imageConverter;
    /**
     * The session's WebSocket connection, shared by the steps and the ident screen.
     */
    public NetworkCallback socketClient;
    /**
     * Finds the document in the camera frames while a capture step runs.
     */
    public Tracker tracker;
    /**
     * The camera frames of the session, shared by the tracker and the steps.
     */
    public ServiceDataManager frameStore = new ServiceDataManager();
    /**
     * Runs the session's steps; created by the ident screen when the session starts.
     */
    public ServiceController serviceController;
    /**
     * The font types the resources named, in the order they are fetched.
     */
    public List<String> fonts = new ArrayList<>();

    public static synchronized IDnowOrchestrator getInstance() {
        if (instance == null) {
            instance = new IDnowOrchestrator();
        }
        return instance;
    }

    /**
     * Only an auto ident may run in this SDK.
     */
    public static void setAutoIdent(IDnowOrchestrator orchestrator, Boolean autoIdent) {
        orchestrator.sdkVersionSupported = Boolean.TRUE.equals(autoIdent);
    }

    /**
     * Ends the ident start with an ERROR result that carries the message.
     */
    public static void reportFailure(IDnowOrchestrator orchestrator, String message) {
        if (orchestrator.listener != null) {
            orchestrator.listener.onIdentResult(new IDnowResult(IDnowResult.IDnowStatusCode.ERROR, message));
        }
    }

    /**
     * Starts an ident: the client info of the ident id leads through IdentStartCallback to the
     * start call and continueIdent.
     */
    public void startIdent(String identId, IDnowSDK.IDnowResultListener resultListener) {
        listener = resultListener;
        SessionConfig.appToken = identId;
        UiHelper.enqueueWithNetworkCheck(IDnowEnvironment.getRestInterface().getInfo(identId),
                new IdentStartCallback(this, resultListener));
    }

    /**
     * The server started the session: fetch its resources (texts, intro, fonts), then the fonts.
     */
    public static void continueIdent(final IDnowOrchestrator orchestrator, int attempt, final String sessionKey) {
        String language = orchestrator.activity.getResources().getConfiguration().locale.getLanguage();
        SessionFrameHolder.getInstance().language = language;
        UiHelper.enqueueWithNetworkCheck(IDnowEnvironment.getRestInterface().getResources(
                new IDnowResourcesRequest(sessionKey, language)), orchestrator.new ResourcesCallback(sessionKey));
    }

    /**
     * Keeps the session's texts, intro screens and protocol version, then fetches the fonts.
     */
    public class ResourcesCallback extends IdentCallback {
        public final String sessionKey;

        public ResourcesCallback(String sessionKey) {
            this.sessionKey = sessionKey;
        }

        @Override
        public void onSuccess(Object body) {
            IDnowResources resources = (IDnowResources) body;
            SessionFrameHolder holder = SessionFrameHolder.getInstance();
            if (resources.getMessages() != null) {
                LocalizedStrings.messages.putAll(resources.getMessages());
            }
            holder.introItems = resources.getIntroItemDatas();
            if (resources.getVersions() != null) {
                holder.lastError = resources.getVersions().get("websocket");
            }
            fonts = resources.getFonts() == null ? new ArrayList<String>() : new ArrayList<>(resources.getFonts());
            uploadedFileCount = 0;
            if (fonts.isEmpty()) {
                finishUpload();
                return;
            }
            for (String font : fonts) {
                UiHelper.enqueueWithNetworkCheck(IDnowEnvironment.getRestInterface().getFont(sessionKey, font),
                        new DocumentUploadCallback(IDnowOrchestrator.this, font, fonts));
            }
        }

        @Override
        public void onFailure(String failureText) {
            reportFailure(IDnowOrchestrator.this, failureText);
        }
    }

    /**
     * Stores one fetched font under the type that it was fetched for.
     */
    public void handleUploadResponse(ResponseBody body, String fontType) {
        if (uploadedFileCount >= fonts.size()) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(FontStore.fontFile(context, fontType))) {
            out.write(body.bytes());
        } catch (IOException e) {
            Analytics2.log("Font could not be stored: " + e.getMessage());
        }
    }

    /**
     * The fonts are in: a signing flow goes on with the person's original data (its screens then
     * open the ident screen), any other ident opens the ident screen now.
     */
    public void finishUpload() {
        if (uploadFinished) {
            return;
        }
        uploadFinished = true;
        SessionFrameHolder holder = SessionFrameHolder.getInstance();
        if (!TextUtils.isEmpty(holder.signingFlow)) {
            holder.flowType = holder.signingFlow;
            UiHelper.enqueueWithNetworkCheck(IDnowEnvironment.getRestInterface().getQesOriginalData(sessionKey),
                    new OriginalDataCallback(this));
        } else {
            activity.startActivity(new Intent(activity, IDnowActivity.class));
        }
    }

    /**
     * Hands a step's input to the session.
     */
    public void send(ServiceInput input) {
        if (serviceController != null) {
            serviceController.send(input);
        }
    }

    /**
     * The connection failed; the session asks the server where it stands once it is back.
     */
    public void onWebSocketFailure() {
        if (serviceController != null) {
            serviceController.connectionLost = true;
        }
    }

    /**
     * Drops what the running step waits for and the frames it collected.
     */
    public void reset() {
        if (serviceController != null) {
            serviceController.reset();
        }
        resetFrames();
    }

    public void resetFrames() {
        frameStore.clearAll();
    }

    public void restartTracking() {
        if (tracker != null) {
            tracker.stopTracking();
        }
    }

    public void stopProcessing() {
        if (serviceController != null) {
            serviceController.reset();
        }
    }

    public void stopCapture() {
        if (serviceController != null) {
            serviceController.stopCapture();
        }
    }

    /**
     * Ends the session: the steps stop, the connection closes and the tracker goes.
     */
    public void release() {
        if (serviceController != null) {
            serviceController.stop();
            serviceController = null;
        }
        if (socketClient != null) {
            ((WebSocketClient) socketClient).disconnect();
            socketClient = null;
        }
        if (tracker != null) {
            tracker.stopTracking();
            tracker.clearListeners();
            tracker = null;
        }
        resetFrames();
    }

    public void stopSession() {
        release();
    }

    /**
     * Forgets what the ident stored: the captured data, the texts and the fonts.
     */
    public void clearStorage() {
        SessionFrameHolder.instance = null;
        LocalizedStrings.messages.clear();
        FontStore.clear();
    }

    public void cleanUp() {
        release();
        clearStorage();
    }

    /**
     * Told when a request can't go out because there is no network.
     */
    public interface RequestCallback {
        void onNoNetwork();
    }

    /**
     * A step of the REST start-up chain: the body of a successful answer goes to onSuccess, a
     * refusal, a failed request or a missing network to onFailure.
     */
    public abstract class IdentCallback implements ApiCallback, RequestCallback {

        public abstract void onSuccess(Object body);

        public abstract void onFailure(String failureText);

        @Override
        public void onError(String message) {
            onFailure(message);
        }

        public void onRequestFailed() {
            onFailure("Ident start failure");
        }

        @Override
        public void onNoNetwork() {
            onFailure("No network connection");
        }
    }
}
