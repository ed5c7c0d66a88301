/*
 * Runs OCR on the document in one of two modes. With stored images, start crops a stored frame to
 * the document quad and sends one OCR request at once. Otherwise start only arms a pending flag
 * and a 5000 ms timeout, and the tracking listener registered in the constructor sends OCR from a
 * live frame whose tracked quad lies inside it, at most once per second while the flag is set and
 * the client is connected. onResult clears the pending state and collects the returned results.
 * One lock object serializes start, reset, onResult's pending reset and the listener, which share
 * ocrPending, lastOcrTime and timeoutTask.
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.Corners;
import de.valvidex.ai.websocket.OcrResponse;
import de.valvidex.ai.websocket.OcrResult;
import de.valvidex.ai.websocket.RequestFactory;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.data.BitmapHolder;
import de.valvidex.core.data.ClassificationData;
import de.valvidex.core.data.FrameData;
import de.valvidex.core.data.ImageConverter;
import de.valvidex.core.data.OcrResultHolder;
import de.valvidex.core.data.ServiceDataManager;
import de.valvidex.core.dto.ServiceInput;
import de.valvidex.core.dto.ServiceResponse;
import de.valvidex.core.dto.SessionFrameHolder;
import de.valvidex.core.network.NetworkCallback;
import de.valvidex.core.network.WebSocketClient;
import de.valvidex.core.processing.IDnowTrackingResult;
import de.valvidex.core.processing.ProcessingListener;
import de.valvidex.core.processing.Tracker;
import de.valvidex.core.util.Analytics2;
import de.valvidex.core.util.PerspectiveTransform;
import de.valvidex.core.util.Quad;
import de.valvidex.core.util.UiSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class OcrProcessingService implements ServiceStep {

    public final Object lock = new Object();
    /**
     * Replaced on each onResult; it holds an empty list unless OCR succeeded with at least one
     * result.
     */
    public OcrResultHolder ocrResults;
    /**
     * Buffer of live frames looked up by tracker timestamp, also holding the front and back
     * classification data sent with live OCR requests.
     */
    public ServiceDataManager frameBuffer;
    public NetworkCallback network;
    public ImageConverter imageProcessor;
    public Tracker trackingProcessor;
    public ProcessingListener trackingCallback;
    /**
     * True from a live-mode start until onResult or reset; while true, the listener may send OCR
     * and drops each successfully tracked frame from the buffer.
     */
    public boolean ocrPending = false;
    /**
     * A single Timer shared by every start of this service for scheduling timeouts.
     */
    public Timer timer = new Timer();
    public SessionState sessionState;
    public TimerTask timeoutTask;
    /**
     * Wall-clock time of the last live OCR send. A value of 0 means no send since the last start
     * or reset, so the next qualifying frame goes out at once, because now minus 0 is well over
     * 1000.
     */
    public long lastOcrTime;

    /**
     * The listener is registered during construction, so tracking results can arrive before the
     * first start; they are ignored until ocrPending is set.
     */
    public OcrProcessingService(ServiceDataManager frameBuffer, NetworkCallback network,
                                ImageConverter imgProcessor, Tracker trackingProcessor) {
        this.frameBuffer = frameBuffer;
        this.network = network;
        this.trackingProcessor = trackingProcessor;
        this.imageProcessor = imgProcessor;
        createTrackingCallback();
        this.trackingProcessor.addListener(trackingCallback);
    }

    @Override
    public void start(ServiceInput input) {
        synchronized (lock) {
            sessionState = input.state;
            Analytics2.log(Analytics2.ocrStartedMessage(sessionState));
            if (UiSettings.getInstance().useStoredImages) {
                // Stored mode needs a stored frame for this state, because frame.width is read
                // without a null check.
                FrameData frame = SessionFrameHolder.getInstance().getFrameForState(sessionState);
                int sizeX = frame.width;
                int sizeY = frame.height;
                BitmapHolder bitmap = imageProcessor.yuvToBitmap(frame.data, sizeX, sizeY);

                SessionFrameHolder holder = SessionFrameHolder.getInstance();
                // the front states use the front quad, all others the back quad
                Quad quad;
                if (sessionState != SessionState.FRONT_OCR
                        && sessionState != SessionState.FRONT_DOCUMENT_IMAGE_CAPTURE) {
                    quad = holder.resultHandler;
                } else {
                    quad = holder.imageProcessor;
                }

                byte[] imageBlob;
                Corners corners;

                // With a quad, the frame is cropped to the quad's bounding box: minX 100, minY 50,
                // width 800 and height 500 give the 800 by 500 region starting at (100, 50). The
                // corners sent come from quad.translate(), not from the frame-space quad.
                if (quad != null) {
                    BitmapHolder cBitmap = imageProcessor.crop(
                            bitmap,
                            quad.minX(),
                            quad.minY(),
                            quad.width(),
                            quad.height()
                    );

                    imageBlob = imageProcessor.compressToJpeg(
                            cBitmap,
                            UiSettings.getInstance().getOpacity()
                    );

                    Quad translated = quad.translate();
                    translated.logCorners();
                    corners = translated.toCorners();
                } else {
                    // Without a quad, the whole frame is compressed and corners stays null.
                    imageBlob = imageProcessor.compressToJpeg(
                            bitmap,
                            UiSettings.getInstance().getOpacity()
                    );
                    corners = null;
                }

                WebSocketClient webSocketClient = (WebSocketClient) network;
                // Stored mode sends no classification data and the fixed language code "de"; no
                // timeout is armed and ocrPending is left unchanged.
                webSocketClient.sendRequest(
                        RequestFactory.createOcrRequest(
                                webSocketClient.nextRequestId(),
                                imageBlob,
                                webSocketClient.token,
                                sessionState,
                                corners,
                                null,
                                "de"
                        ),
                        sessionState
                );

            } else {
                // Live mode arms pending and resets lastOcrTime, so the first successful tracking
                // result with an in-bounds buffered frame sends right away.
                ocrPending = true;
                lastOcrTime = 0;
                // Any earlier timeout is cancelled first, so at most one TimeoutTask is scheduled
                // at a time.
                if (timeoutTask != null) {
                    timeoutTask.cancel();
                    timeoutTask = null;
                }
                TimeoutTask task = new TimeoutTask(this);
                timeoutTask = task;
                // The task is cancelled by onResult and by any successful tracking result that
                // arrives while pending, so it fires only if neither happens within 5000 ms.
                timer.schedule(task, 5000);
            }
        }
    }

    @Override
    public ServiceResponse onResult(WebSocketResponse response) {
        Analytics2.log(Analytics2.ocrFinishedMessage(sessionState));
        // Clearing pending and cancelling the timeout first stops further live sends as soon as a
        // response is handled.
        synchronized (lock) {
            ocrPending = false;
            if (timeoutTask != null) {
                timeoutTask.cancel();
                timeoutTask = null;
            }
            lastOcrTime = 0L;
        }
        // The response data must be OcrResponse.Data; the cast throws otherwise.
        OcrResponse.Data data = (OcrResponse.Data) response.getData();
        List<OcrResult> newOcrResults = data.getOcrResults();
        boolean ocrSuccess = data.isOcrSuccess();
        // A fresh empty holder is set first, so a failed or empty OCR replaces the previous
        // results instead of keeping them.
        ocrResults = new OcrResultHolder();
        ocrResults.results = new ArrayList<>();

        String text2 = String.format("Ocr Success ? %B", ocrSuccess);

        // Results are kept only when the server reports success and sends a non-empty list;
        // success with an empty list leaves ocrResults empty.
        if (ocrSuccess && newOcrResults != null && !newOcrResults.isEmpty()) {
            ocrResults = new OcrResultHolder();
            ocrResults.results = newOcrResults;

            for (int i = 0; i < ocrResults.results.size(); i++) {
                OcrResult res = ocrResults.results.get(i);
                String text3 = res.getFieldType() + " -> " + res.getPlainText();
            }
        }

        // The response is returned as received; the filtered list lives only in ocrResults.
        return new ServiceResponse(sessionState, response);
    }

    /**
     * Builds the listener the constructor registers. It is final so a subclass cannot override a
     * method that runs from the constructor.
     */
    public final void createTrackingCallback() {
        trackingCallback = new ProcessingListener() {
            @Override
            public void onTrackingResult(long timestamp, IDnowTrackingResult result) {
                // Only successful tracking results are considered; a failed one leaves its frame
                // buffered and the timeout armed.
                if (result.successful()) {
                    synchronized (lock) {
                    // Three gates must all pass: at least 1000 ms since the last send, a live OCR
                    // pending, and a connected client. With lastOcrTime 10000, a result at 10600
                    // is skipped and one at 11000 qualifies.
                    if (System.currentTimeMillis() - lastOcrTime >= 1000 && ocrPending &&
                            ((WebSocketClient) network).connected) {
                        // The tracker's homography is combined with a frame-size normalization and
                        // inverted, giving a quad that can be checked against the frame's width
                        // and height.
                        PerspectiveTransform normalizeTransform = PerspectiveTransform.forFrameSize(
                                trackingProcessor.getFrameWidth(),
                                trackingProcessor.getFrameHeight()
                        );
                        PerspectiveTransform homography = result.getHomography()
                                .multiply(normalizeTransform).invert();
                        Quad quad = new Quad(homography);
                        // The frame is matched by the tracker's timestamp; if it is no longer
                        // buffered, nothing is sent.
                        FrameData data = frameBuffer.findImage(timestamp);

                        if (data != null) {
                            int sizeX = data.width;
                            int sizeY = data.height;

                            // A quad reaching past the frame is not cropped, and lastOcrTime is
                            // reset to 0 so the next in-frame result can send at once.
                            boolean outile = quad.isOutside(0, 0, sizeX, sizeY);
                            if (!outile) {

                                BitmapHolder bitmap = imageProcessor.yuvToBitmap(data.data, sizeX, sizeY);
                                BitmapHolder cBitmap = imageProcessor.crop(
                                        bitmap,
                                        quad.minX(),
                                        quad.minY(),
                                        quad.width(),
                                        quad.height()
                                );
                                byte[] imageBlob = imageProcessor.compressToJpeg(
                                        cBitmap,
                                        UiSettings.getInstance().getOpacity()
                                );

                                Quad translated = quad.translate();
                                translated.logCorners();
                                ClassificationData results = null;
                                SessionState currentState = sessionState;
                                // Classification data is chosen by state: FRONT_OCR uses the front
                                // data and BACK_OCR the back data. Any other state, or missing
                                // data, means no request is sent.
                                if (currentState == SessionState.FRONT_OCR) {
                                    results = frameBuffer.frontClassificationData;
                                } else if (currentState == SessionState.BACK_OCR) {
                                    results = frameBuffer.backClassificationData;
                                }

                                if (results != null) {
                                    WebSocketClient webSocketClient = (WebSocketClient) network;
                                    webSocketClient.sendRequest(
                                            RequestFactory.createOcrRequest(
                                                    webSocketClient.nextRequestId(),
                                                    imageBlob,
                                                    webSocketClient.token,
                                                    currentState,
                                                    translated.toCorners(),
                                                    results.result.classifications,
                                                    "de"
                                            ),
                                            currentState
                                    );
                                    // The timestamp is updated only after an actual send, which
                                    // starts the 1000 ms gap.
                                    lastOcrTime = System.currentTimeMillis();
                                }

                            } else {
                                lastOcrTime = 0;
                            }
                        }
                    }

                    // While pending, every successful tracking result removes its frame from the
                    // buffer and cancels the timeout, whether or not OCR was sent.
                    if (ocrPending) {
                        frameBuffer.removeImage(timestamp);
                        if (timeoutTask != null) {
                            timeoutTask.cancel();
                            timeoutTask = null;
                        }
                    }
                    }
                }
            }
        };
    }

    /**
     * Clears pending and lastOcrTime under the lock; unlike onResult, it leaves any scheduled
     * timeout in place.
     */
    public void reset() {
        synchronized (lock) {
            ocrPending = false;
            lastOcrTime = 0L;
        }
    }
}
