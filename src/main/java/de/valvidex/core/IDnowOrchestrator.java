package de.valvidex.core;

import android.app.Activity;
import android.content.Context;

import de.valvidex.core.capture.CaptureCallback;
import de.valvidex.core.data.ImageConverter;
import de.valvidex.core.data.rest.IDnowClientInfo;
import de.valvidex.core.network.ApiCallback;
import de.valvidex.core.network.NetworkCallback;
import de.valvidex.core.processing.Tracker;

/**
 * Holds what the SDK's parts share during an ident: the host's configuration and listener, the
 * ident's token and what the start-up calls answered. The session flow that the rest of the
 * orchestrator drives (start-up chain, WebSocket session, capture and screens) is not part of
 * this build.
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

    public static synchronized IDnowOrchestrator getInstance() {
        if (instance == null) {
            instance = new IDnowOrchestrator();
        }
        return instance;
    }

    /**
     * Only an auto ident may run in this SDK.
     */
    public static void setAutiIdent(IDnowOrchestrator orchestrator, Boolean autoIdent) {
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
