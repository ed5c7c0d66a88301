/*
 * Starts a ZoOm session at construction with itself as processor. On each result it cancels
 * pending ZoOm HTTP calls, then cancels a failed session or hands a successful one to the
 * listener.
 */
package de.valvidex.core.jalvolia;

import android.content.Context;

import com.jalvolia.zoom.sdk.ZoomFaceMapProcessor;
import com.jalvolia.zoom.sdk.ZoomFaceMapResultCallback;
import com.jalvolia.zoom.sdk.ZoomSessionActivity;
import com.jalvolia.zoom.sdk.ZoomSessionResult;
import com.jalvolia.zoom.sdk.ZoomSessionStatus;

/**
 * Launches a ZoOm session and passes a successfully completed session result to the listener.
 */
public class FaceMapProcessor implements ZoomFaceMapProcessor {
    public ZoomFaceMapResultCallback resultCallback = null;
    public SessionResultListener listener;

    public FaceMapProcessor(Context context) {
        ZoomSessionActivity.createAndLaunchZoomSession(context, this);
    }

    @Override
    public void finalize() {
        if (resultCallback != null) {
            resultCallback.succeed();
        }
    }

    @Override
    public void processZoomSessionResultWhileZoomWaits(ZoomSessionResult zoomSessionResult, ZoomFaceMapResultCallback zoomFaceMapResultCallback) {
        // The callback is kept so that finalize can report success later.
        resultCallback = zoomFaceMapResultCallback;
        ZoomHttpClient.cancelPendingRequests();

        if (zoomSessionResult.getStatus() != ZoomSessionStatus.SESSION_COMPLETED_SUCCESSFULLY) {
            //We're canceling immediately...
            zoomFaceMapResultCallback.cancel();
            // The field is cleared so that finalize does not call succeed on a cancelled callback.
            resultCallback = null;
            return;
        }

        // Set the listener before a result arrives, because with none a successful result is
        // dropped and the callback is only settled in finalize.
        if (listener != null) {
            listener.onSessionResult(zoomSessionResult);
        }
    }
}
