package de.valvidex.core.services;

import android.os.Handler;
import android.os.Looper;

import de.valvidex.ai.websocket.SecurityFeatureResponse;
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
import de.valvidex.core.util.CountdownTimerWrapper;
import de.valvidex.core.util.Quad;
import de.valvidex.core.util.UiSettings;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The security-feature step (front or back): while the torch lights the document, a countdown
 * runs; when it ends, CaptureTickListener sends one frame with the document's corners, encoded on
 * this session's executor. The server's answer ends the session.
 */
public class CaptureSession implements ServiceStep {
    /** How long the document is filmed under the torch before its frame is sent. */
    public static final int CAPTURE_MILLIS = 3000;

    public final NetworkCallback network;
    public final ImageConverter imageProcessor;
    public final SessionFrameHolder sessionData;
    public volatile boolean stopped = true;
    public ExecutorService executor;
    public SessionState sessionState;
    public long startTime;
    public CountdownTimerWrapper countdown;

    public CaptureSession(NetworkCallback network, ImageConverter imageProcessor) {
        this.network = network;
        this.imageProcessor = imageProcessor;
        this.sessionData = SessionFrameHolder.getInstance();
    }

    @Override
    public void start(ServiceInput input) {
        Analytics2.log("Security feature started*");
        stop();
        sessionState = input.state;
        stopped = false;
        startTime = System.currentTimeMillis();
        executor = Executors.newSingleThreadExecutor();
        // CountDownTimer needs a looper; the main one is always there.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!stopped) {
                    countdown = new CountdownTimerWrapper(CAPTURE_MILLIS, 1000, new CaptureTickListener(CaptureSession.this));
                    countdown.start();
                }
            }
        });
    }

    @Override
    public ServiceResponse<SecurityFeatureResponse> onResult(WebSocketResponse response) {
        Analytics2.log("Security feature finished*");
        stop();
        return new ServiceResponse<>(sessionState, response);
    }

    /**
     * Ends the countdown and the executor; a frame still being encoded is not sent.
     */
    public void stop() {
        stopped = true;
        if (countdown != null) {
            countdown.timer.cancel();
            countdown = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /**
     * Encodes one live frame as JPEG and sends it with the document's corners and the time filmed.
     */
    public class CaptureTask implements Runnable {
        public final FrameData frame;
        public final int requestId;
        public final Quad quad;

        public CaptureTask(FrameData frame, int requestId, Quad quad) {
            this.frame = frame;
            this.requestId = requestId;
            this.quad = quad;
        }

        @Override
        public void run() {
            if (stopped || frame == null) {
                return;
            }
            BitmapHolder bitmap = imageProcessor.yuvToBitmap(frame.data, frame.width, frame.height);
            byte[] image = imageProcessor.compressToJpeg(bitmap, UiSettings.getInstance().getOpacity());
            if (!stopped) {
                ((WebSocketClient) network).sendSecurityFeatureRequest(sessionState, image,
                        quad != null ? quad.toCorners() : null, requestId, System.currentTimeMillis() - startTime);
            }
        }
    }
}
