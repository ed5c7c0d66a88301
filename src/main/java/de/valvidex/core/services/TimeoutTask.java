/*
 * When the service's OCR timer fires while an OCR result is still awaited, this task sends the
 * current camera frame as an OCR request. It reads and writes OcrProcessingService's fields only
 * while holding service.lock.
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.ClassificationResponse;
import de.valvidex.ai.websocket.RequestFactory;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.data.BitmapHolder;
import de.valvidex.core.data.ClassificationData;
import de.valvidex.core.data.FrameData;
import de.valvidex.core.dto.SessionFrameHolder;
import de.valvidex.core.network.WebSocketClient;
import de.valvidex.core.util.UiSettings;

import java.util.List;
import java.util.TimerTask;

/**
 * Runs when no tracked frame has gone out for OCR within the service's timeout: the current frame
 * is sent whole, without corners, so the OCR step still gets an image while it waits.
 */
public class TimeoutTask extends TimerTask {
    public final OcrProcessingService service;

    public TimeoutTask(OcrProcessingService service) {
        this.service = service;
    }

    @Override
    public void run() {
        synchronized (service.lock) {
            // The service's reference is cleared only while it still points at this task, so a
            // newer task stored in the meantime stays in place.
            if (service.timeoutTask == this) {
                service.timeoutTask = null;
            }
            // With no OCR result awaited, nothing is sent.
            if (!service.ocrPending) {
                return;
            }
            FrameData frame = SessionFrameHolder.getInstance().getCurrentFrame();
            WebSocketClient client = (WebSocketClient) service.network;
            // With no frame yet or no connection, the task returns without sending and does not
            // schedule itself again.
            if (frame == null || !client.connected) {
                return;
            }
            SessionState state = service.sessionState;
            // FRONT_OCR takes the front classification and any other state takes the back one; a
            // missing classification sends null classes.
            ClassificationData classification = state == SessionState.FRONT_OCR
                    ? service.frameBuffer.frontClassificationData
                    : service.frameBuffer.backClassificationData;
            List<ClassificationResponse.Classification> classes =
                    classification != null ? classification.result.classifications : null;
            BitmapHolder bitmap = service.imageProcessor.yuvToBitmap(frame.data, frame.width, frame.height);
            byte[] image = service.imageProcessor.compressToJpeg(bitmap, UiSettings.getInstance().getOpacity());
            // The null argument stands in the place of corners, so the frame goes out whole in the
            // current session state.
            client.sendRequest(RequestFactory.createOcrRequest(client.nextRequestId(), image, client.token,
                    state, null, classes, "de"), state);
            // The send time is recorded in lastOcrTime.
            service.lastOcrTime = System.currentTimeMillis();
        }
    }
}
