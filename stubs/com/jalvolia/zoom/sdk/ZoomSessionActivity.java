package com.jalvolia.zoom.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the face SDK's session with its face-scanning engine (a device-level biometric
 * engine, not rebuilt here). Only an initialized SDK scans, and the SDK's licence check lets none
 * initialize, so every session ends as not initialized. As in the SDK, each result is handed to the
 * app's face-map processor, the session waits for its callback, and the callback's answer ends the
 * session (or scans again); the result reaches the launching activity's onActivityResult.
 */
public class ZoomSessionActivity extends ZoomActivity {
    public static final int REQUEST_CODE = 1001;
    static final String EXTRA_RESULT = "zoomSessionResult";
    static ZoomFaceMapProcessor faceMapProcessor;

    public static void createAndLaunchZoomSession(Context context, ZoomFaceMapProcessor processor) {
        faceMapProcessor = processor;
        Intent intent = new Intent(context, ZoomSessionActivity.class);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public static ZoomSessionResult getZoomSessionResultFromActivityResult(Intent data) {
        return (ZoomSessionResult) data.getSerializableExtra(EXTRA_RESULT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scan();
    }

    void scan() {
        final ZoomSessionResult result = new ZoomSessionResult(ZoomSessionStatus.INITIALIZATION_NOT_COMPLETED, null);
        faceMapProcessor.processZoomSessionResultWhileZoomWaits(result, new ZoomFaceMapResultCallback() {
            @Override
            public void succeed() {
                end(result);
            }

            @Override
            public void cancel() {
                end(result);
            }

            @Override
            public void retry() {
                scan();
            }
        });
    }

    void end(ZoomSessionResult result) {
        faceMapProcessor = null;
        setResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_RESULT, result));
        finish();
    }

    @Override
    public void exit(boolean completed) {
        if (completed) {
            scan();
        } else {
            end(new ZoomSessionResult(ZoomSessionStatus.USER_CANCELLED, null));
        }
    }
}
