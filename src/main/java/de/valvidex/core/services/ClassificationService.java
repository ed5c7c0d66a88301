/*
 * Builds and sends a classification request for the current frame, then files the server's answer.
 * start picks the preview frame for FRONT_CLASSIFICATION and the current frame otherwise. With
 * skipLocalProcessing set, it sends the holder's encoded frame and stored quad as they are.
 * Otherwise it scales the cached quad to the frame, crops, resizes so the longer side is 900
 * pixels and compresses the crop itself. onResult copies the classifications, the first
 * probability and the document options into classificationResult. When a capture is attached, it
 * also stores the frame data as front or back classification data in the ServiceDataManager.
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.ClassificationRequest;
import de.valvidex.ai.websocket.ClassificationResponse;
import de.valvidex.ai.websocket.Corners;
import de.valvidex.ai.websocket.RequestFactory;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.data.BitmapHolder;
import de.valvidex.core.data.CaptureInfo;
import de.valvidex.core.data.ClassificationData;
import de.valvidex.core.data.ClassificationInfo;
import de.valvidex.core.data.FrameData;
import de.valvidex.core.data.ImageConverter;
import de.valvidex.core.data.ServiceDataManager;
import de.valvidex.core.dto.DocumentSelection;
import de.valvidex.core.dto.ServiceInput;
import de.valvidex.core.dto.ServiceResponse;
import de.valvidex.core.dto.SessionFrameHolder;
import de.valvidex.core.network.NetworkCallback;
import de.valvidex.core.network.WebSocketClient;
import de.valvidex.core.util.Analytics2;
import de.valvidex.core.util.Quad;
import de.valvidex.core.util.UiSettings;

import java.util.Objects;

public class ClassificationService implements ServiceStep {
    /**
     * Replaced on each locally processed start; onResult reads its capture to find the frames to
     * store.
     */
    public ClassificationInfo classificationResult;
    public CaptureInfo cachedOptions;
    public SessionState sessionState;
    public ServiceDataManager storage;
    public ImageConverter imageProcessor;
    public NetworkCallback network;
    public SessionFrameHolder config;
    public ContinueClickListener callback;

    public ClassificationService(ServiceDataManager storage, NetworkCallback network, ImageConverter imageProcessor, ContinueClickListener callback) {
        this.classificationResult = new ClassificationInfo();
        this.storage = storage;
        this.network = network;
        this.imageProcessor = imageProcessor;
        this.callback = callback;
        this.config = SessionFrameHolder.getInstance();
    }

    @Override
    public void start(ServiceInput input) {
        sessionState = input.state;
        Analytics2.log(Analytics2.describeClassificationStart(sessionState));
        // The listener's cached capture options supply the quad and the width and height it was
        // measured at.
        cachedOptions = (callback.cachedOptions != null)
                ? callback.cachedOptions : new CaptureInfo();

        FrameData frame;
        if (sessionState == SessionState.FRONT_CLASSIFICATION) {
            frame = config.getCurrentPreviewFrame();
        } else {
            frame = config.getCurrentFrame();
        }

        // Without a frame, start returns before sending anything.
        if (frame == null) {
            return;
        }

        // On this path the frame is only a gate, because the image and quad come from
        // SessionFrameHolder. The front state uses the holder's imageProcessor quad and other
        // states use its resultHandler quad, and classificationResult is not replaced.
        if (UiSettings.getInstance().skipLocalProcessing) {
            Quad cornerQuad;
            byte[] imageData;
            if (sessionState == SessionState.FRONT_CLASSIFICATION) {
                cornerQuad = SessionFrameHolder.getInstance().imageProcessor;
                imageData = SessionFrameHolder.getInstance().getEncodedFrame(sessionState, 50);
            } else {
                cornerQuad = SessionFrameHolder.getInstance().resultHandler;
                imageData = SessionFrameHolder.getInstance().getEncodedFrame(sessionState, 50);
            }
            Objects.requireNonNull(SessionFrameHolder.getInstance());
            // A missing quad is sent as null corners rather than stopping the request.
            Corners corners = cornerQuad != null ? cornerQuad.toCorners() : null;

            WebSocketClient client = (WebSocketClient) network;
            int requestId = client.nextRequestId();
            client.sendRequest(withSelection(input, RequestFactory.createClassificationRequest(requestId, imageData, client.token, sessionState, corners)), sessionState);
        } else {
            Quad cornerQuad = cachedOptions.quad;
            // The local path needs a quad; without one nothing is sent.
            if (cornerQuad == null) {
                return;
            }
            cornerQuad.logCorners();

            int w = frame.width;
            int h = frame.height;

            BitmapHolder bmp = imageProcessor.yuvToBitmap(frame.data, w, h);
            // Scales the quad from the size it was found at to this frame. For example, a quad
            // from a 640x480 capture on a 1920x1440 frame is scaled by 3 on both axes.
            float ratioH = w / (1f * cachedOptions.width);
            float ratioV = h / (1f * cachedOptions.height);
            cornerQuad = cornerQuad.scaleXY(ratioH, ratioV);

            Quad translated = cornerQuad.translate();
            // The crop box is the quad's bounding box clamped to the frame, so corners beyond an
            // edge are cut at 0 or at w and h.
            int left = (cornerQuad.minX() > 0)? cornerQuad.minX() : 0;
            int top = (cornerQuad.minY() > 0) ? cornerQuad.minY() : 0;
            int right = (cornerQuad.maxX() < w) ? cornerQuad.maxX() : w;
            int bottom = (cornerQuad.maxY() < h) ? cornerQuad.maxY() : h;

            BitmapHolder crop = imageProcessor.crop(bmp, left, top, right - left, bottom - top);
            // The longer side of the crop becomes 900 and the other side keeps the aspect ratio. A
            // 600x400 crop gives w2h 1.5 and a 900x600 result, while a 400x600 crop gives w2h
            // about 0.667 and a 600x900 result.
            float w2h = (right - left) * 1f / (bottom - top);
            int finMaxSize = 900;
            int finMinSize;
            if (right - left < bottom - top) {
                finMaxSize = Math.round(finMaxSize * w2h);
                finMinSize = 900;
            } else {
                finMinSize = Math.round(finMaxSize / w2h);
            }

            int finalW = finMaxSize;
            int finalH = finMinSize;
            // The translated quad is scaled by the same factors as the crop resize, so its corners
            // match the resized image sent below.
            translated = translated.scaleXY(finalW / (1f * right - left), finalH / (1f * bottom - top));
            bmp = imageProcessor.resize(crop, finalW, finalH);

            byte[] imageBytes;
            imageBytes = imageProcessor.compressToJpeg(bmp, UiSettings.getInstance().getOpacity());

            WebSocketClient client = (WebSocketClient) network;
            // The stored capture and requestId tie the coming response back to this frame's
            // capture for onResult.
            classificationResult = new ClassificationInfo();
            classificationResult.capture = cachedOptions;
            classificationResult.requestId = client.nextRequestId();
            client.sendRequest(withSelection(input, RequestFactory.createClassificationRequest(classificationResult.requestId, imageBytes, client.token, sessionState, translated.toCorners())), sessionState);
        }
    }

    /** The request, with the document the user picked by hand when the input is that choice. */
    public static ClassificationRequest withSelection(ServiceInput input, ClassificationRequest request) {
        if (input.options instanceof DocumentSelection.Selection) {
            request.getData().documentType = ((DocumentSelection.Selection) input.options).documentType;
        }
        return request;
    }

    @Override
    public ServiceResponse onResult(WebSocketResponse response) {
        Analytics2.log(Analytics2.describeClassificationFinish(sessionState));
        ClassificationResponse classification = (ClassificationResponse) response;
        // A null or empty classification list leaves the stored result and storage untouched. Only
        // the first entry's probability is kept.
        if (classification.getData().getClassifications() != null && classification.getData().getClassifications().size() > 0) {
            classificationResult.classifications = classification.getData().getClassifications();
            classificationResult.probability = classification.getData().getClassifications().get(0).getProbability();
            String resultText = "CLASSIFICATION_RESULT: " + classificationResult.classifications.get(0).toString();
            String probabilityText = "CLASSIFICATION_PROBABILITY: " + classificationResult.probability;
            String orientationText = "CLASSIFICATION_ORIENTATION: " + classificationResult.classifications.get(0).getClassification();
            if (classificationResult.capture != null) {
                // Both image and plane are looked up by the capture's frameId, so they belong to
                // the same captured frame.
                FrameData image = storage.findImage(classificationResult.capture.frameId);
                FrameData frame = storage.findPlane(classificationResult.capture.frameId);
                ClassificationData captureData = new ClassificationData(classificationResult, image, frame);
                // Only the front and back classification and sub-classification states are stored;
                // in any other state the data is built but not kept.
                if (sessionState == SessionState.FRONT_CLASSIFICATION || sessionState == SessionState.FRONT_SUB_CLASSIFICATION) {
                    storage.frontClassificationData = captureData;
                } else if (sessionState == SessionState.BACK_CLASSIFICATION || sessionState == SessionState.BACK_SUB_CLASSIFICATION) {
                    storage.backClassificationData = captureData;
                }
            }
        }
        // Document options are copied even when no classification came back.
        if (classification.getData().getDocumentOptions() != null) {
            classificationResult.documentOptions = classification.getData().getDocumentOptions();
        }
        return new ServiceResponse(sessionState, response);
    }
}
