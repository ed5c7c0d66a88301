/*
 * Decides whether tracking can begin and reports that to the server. start reads the next state
 * from the NextStateEvent payload and either confirms directly or sets a tracking target on the
 * Tracker. It then sends the resulting boolean in a tracking confirmation request. onResult wraps
 * the reply with the state stored by start.
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.RequestFactory;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.data.FrameData;
import de.valvidex.core.dto.NextStateEvent;
import de.valvidex.core.dto.ServiceInput;
import de.valvidex.core.dto.ServiceResponse;
import de.valvidex.core.dto.SessionFrameHolder;
import de.valvidex.core.network.NetworkCallback;
import de.valvidex.core.network.WebSocketClient;
import de.valvidex.core.processing.Tracker;
import de.valvidex.core.util.Analytics2;
import de.valvidex.core.util.Quad;
import de.valvidex.core.util.UiSettings;

public class TrackingConfirmationService implements ServiceStep {
    public SessionState currentState;
    public Tracker tracker;
    public NetworkCallback network;
    public SessionFrameHolder config;

    public TrackingConfirmationService(NetworkCallback network, Tracker tracker) {
        this.network = network;
        this.tracker = tracker;
        this.config = SessionFrameHolder.getInstance();
    }

    @Override
    public void start(ServiceInput serviceInput) {
        NextStateEvent input = (NextStateEvent) serviceInput;
        currentState = input.state;
        Analytics2.log(Analytics2.describeTrackingStart(currentState));
        SessionState nextState = ((NextStateEvent.Payload)input.options).state;

        Boolean trackingConfirmed;
        // When skipLocalProcessing is set and the next state is a front or back image capture or
        // classification step, no target is set and tracking counts as confirmed.
        if (UiSettings.getInstance().skipLocalProcessing && (
                nextState == SessionState.FRONT_DOCUMENT_IMAGE_CAPTURE ||
                nextState == SessionState.BACK_DOCUMENT_IMAGE_CAPTURE ||
                nextState == SessionState.FRONT_CLASSIFICATION ||
                nextState == SessionState.BACK_CLASSIFICATION)) {
            trackingConfirmed = true;
        } else if (currentState == SessionState.FRONT_TRACKING_CONFIRMATION) {
            trackingConfirmed = beginTracking(config.croppedFrame, config.imageProcessor);
        } else {
            trackingConfirmed = beginTracking(config.previewFrame, config.resultHandler);
        }
        String message = "SET TRACKING TARGET IS " + trackingConfirmed.toString().toUpperCase();
        WebSocketClient client = (WebSocketClient) network;
        client.sendRequest(RequestFactory.createTrackingConfirmationRequest(
                client.nextRequestId(),
                client.token,
                currentState,
                trackingConfirmed), currentState);
    }

    @Override
    public ServiceResponse onResult(WebSocketResponse response) {
        Analytics2.log(Analytics2.describeTrackingFinish(currentState));
        return new ServiceResponse<>(currentState, response);
    }

    public final boolean beginTracking(FrameData frame, Quad quad) {
        // A missing frame or quad reports false to the server instead of calling the tracker.
        if (frame == null || quad == null)
        {
            return false;
        }

        boolean enhancementEnabled = UiSettings.getInstance().skipLocalProcessing;
        // Target width is the distance from corner 0 to corner 1, and height is the distance from
        // corner 1 to corner 2, each truncated to int. Corners (0,0), (300,0) and (300,200) give
        // 300 by 200.
        return tracker.startTracking(frame, quad,
                (int) Math.sqrt(Math.pow((double) quad.coords[2] - quad.coords[0], 2.0) + Math.pow((double) quad.coords[3] - quad.coords[1], 2.0)),
                (int) Math.sqrt(Math.pow((double) quad.coords[4] - quad.coords[2], 2.0) + Math.pow((double) quad.coords[5] - quad.coords[3], 2.0)));
    }
}
