/*
 * Uploads one document image for the current session state as a document-image-capture request.
 * start picks a frame and quad by state, then either sends a stored image with that state's quad
 * corners or converts the live YUV frame to a JPEG and sends it. onResult logs completion and
 * wraps the response with the state saved in start, so start must run first. Frames and quads come
 * from the SessionFrameHolder singleton, and the NetworkCallback is cast to WebSocketClient.
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.Corners;
import de.valvidex.ai.websocket.RequestFactory;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.data.BitmapHolder;
import de.valvidex.core.data.FrameData;
import de.valvidex.core.data.ImageConverter;
import de.valvidex.core.dto.ServiceInput;
import de.valvidex.core.dto.ServiceResponse;
import de.valvidex.core.dto.SessionFrameHolder;
import de.valvidex.core.network.NetworkCallback;
import de.valvidex.core.network.WebSocketClient;
import de.valvidex.core.util.Analytics2;
import de.valvidex.core.util.Quad;
import de.valvidex.core.util.UiSettings;

public class DocumentCaptureService implements ServiceStep {

    public NetworkCallback network;

    public ImageConverter imageProcessor;
    /**
     * Set by start and reused by onResult for logging and the response; it is null until start
     * runs.
     */
    public SessionState currentState;
    public SessionFrameHolder sessionData;

    public DocumentCaptureService(NetworkCallback network, ImageConverter imageProcessor) {
        this.network = network;
        this.imageProcessor = imageProcessor;
        this.sessionData = SessionFrameHolder.getInstance();
    }

    @Override
    public void start(ServiceInput input) {
        currentState = input.state;
        Analytics2.log(Analytics2.documentCaptureStartedMessage(currentState));
        Quad quad = null;
        FrameData frame = null;

        // Front image capture takes the preview frame and the imageProcessor quad. Every other
        // state takes getCurrentFrame and the resultHandler quad, so BACK_OCR, for example, gets
        // getCurrentFrame with resultHandler.
        if (currentState == SessionState.FRONT_DOCUMENT_IMAGE_CAPTURE) {
            frame = sessionData.getCurrentPreviewFrame();
            quad = sessionData.imageProcessor;
        } else {
            frame = sessionData.getCurrentFrame();
            quad = sessionData.resultHandler;
        }

        // With stored images on, the frame and quad chosen above are not used; the image comes
        // from getImageForState and the quad is picked again below.
        if (UiSettings.getInstance().useStoredImages) {
            byte[] image = SessionFrameHolder.getInstance().getImageForState(currentState);
            SessionFrameHolder holder = SessionFrameHolder.getInstance();
            // the front states use the front quad, all others the back quad
            Quad stateQuad;
            if (currentState != SessionState.FRONT_OCR
                    && currentState != SessionState.FRONT_DOCUMENT_IMAGE_CAPTURE) {
                stateQuad = holder.resultHandler;
            } else {
                stateQuad = holder.imageProcessor;
            }
            // A null quad for the state yields null corners, and the request is still sent.
            Corners corners = stateQuad != null ? stateQuad.toCorners() : null;

            WebSocketClient webSocketClient = (WebSocketClient) network;
            webSocketClient.sendRequest(
                    RequestFactory.createDocumentImageCaptureRequest(
                            webSocketClient.nextRequestId(),
                            webSocketClient.token,
                            currentState,
                            image,
                            corners
                    ),
                    currentState
            );
        } else if (frame != null) {
            // Reached only with stored images off and a frame present; with no frame, start sends
            // nothing.
            int sizeX = frame.width;
            int sizeY = frame.height;
            // The raw frame bytes are decoded as YUV at the frame's own size, then compressed
            // using the value of UiSettings.getOpacity.
            BitmapHolder bitmap = imageProcessor.yuvToBitmap(frame.data, sizeX, sizeY);
            byte[] imageBlob = imageProcessor.compressToJpeg(
                    bitmap,
                    UiSettings.getInstance().getOpacity()
            );
            // The live path needs a non-null quad for the chosen state, because toCorners is
            // called on it without a check.
            Corners corners = quad.toCorners();

            WebSocketClient webSocketClient = (WebSocketClient) network;
            webSocketClient.sendRequest(
                    RequestFactory.createDocumentImageCaptureRequest(
                            webSocketClient.nextRequestId(),
                            webSocketClient.token,
                            currentState,
                            imageBlob,
                            corners
                    ),
                    currentState
            );
        }
    }

    @Override
    public ServiceResponse onResult(WebSocketResponse response) {
        // Logs the finish for the state saved by start and returns an untyped ServiceResponse that
        // pairs that state with the response as received.
        Analytics2.log(Analytics2.documentCaptureFinishedMessage(currentState));
        return new ServiceResponse(
                currentState,
                response
        );
    }
}
