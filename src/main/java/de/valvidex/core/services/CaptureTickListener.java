/*
 * Fires one security-feature capture for the owning CaptureSession when a countdown finishes. With
 * stored images enabled it encodes a stored frame and sends it straight through the WebSocket
 * client; otherwise it submits a CaptureTask built from the current preview frame to the session's
 * executor. Ticks are ignored, and nothing is sent once the session is stopped or its executor is
 * null or shut down.
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.Corners;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.network.NetworkCallback;
import de.valvidex.core.network.WebSocketClient;
import de.valvidex.core.util.CountdownListeners;
import de.valvidex.core.util.Quad;
import de.valvidex.core.util.UiSettings;

public class CaptureTickListener implements CountdownListeners.TickListener {
    public final CaptureSession captureSession;

    public CaptureTickListener(CaptureSession captureSession) {
        this.captureSession = captureSession;
    }

    @Override
    public void onTick(long remainingTime) {
    }

    @Override
    public void onFinish() {
        // Both paths cast the session's network to WebSocketClient, so the session must be built
        // with that implementation or the cast throws ClassCastException.
        boolean stopped = captureSession.stopped;
        if (!stopped) {
            if (captureSession.executor != null && !captureSession.executor.isShutdown()) {
                if (UiSettings.getInstance().useStoredImages) {
                    NetworkCallback network = captureSession.network;
                    SessionState state = captureSession.sessionState;
                    byte[] image = captureSession.sessionData.getEncodedFrame(
                            state,
                            30
                    );
                    Quad quad = captureSession.sessionData.imageProcessor;
                    // A missing quad sends null corners instead of failing.
                    Corners corners = quad != null ? quad.toCorners() : null;
                    int requestId = ((WebSocketClient) captureSession.network).nextRequestId();
                    // The time is taken immediately before the send and passed with the request
                    // id.
                    long startTime = System.currentTimeMillis();
                    ((WebSocketClient) network).sendSecurityFeatureRequest(state, image, corners, requestId, startTime);
                } else {
                    // CaptureTask is an inner class, so it is created through captureSession.new
                    // and is bound to that session. The request id is drawn now, on the
                    // countdown's thread, not when the task runs.
                    captureSession.executor.submit(captureSession.new CaptureTask(
                            captureSession.sessionData.getCurrentPreviewFrame(),
                            ((WebSocketClient) captureSession.network).nextRequestId(),
                            captureSession.sessionData.imageProcessor)
                    );
                }
            }
        }
    }
}
