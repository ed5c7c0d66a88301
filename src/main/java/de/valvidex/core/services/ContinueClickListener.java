package de.valvidex.core.services;

import android.view.View;

import de.valvidex.core.data.CaptureInfo;
import de.valvidex.core.data.FrameData;
import de.valvidex.core.dto.SessionFrameHolder;
import de.valvidex.core.util.Quad;

/**
 * The capture screen's continue: when the user confirms the document, where it lies in the current
 * preview frame is kept in cachedOptions, so the classification that follows scales the same quad
 * onto the frame it sends.
 */
public class ContinueClickListener implements View.OnClickListener {
    public CaptureInfo cachedOptions;
    /** Set when the side confirmed is the back, whose quad the holder keeps in resultHandler. */
    public boolean back;

    @Override
    public void onClick(View view) {
        SessionFrameHolder holder = SessionFrameHolder.getInstance();
        FrameData frame = holder.getCurrentPreviewFrame();
        Quad quad = back ? holder.resultHandler : holder.imageProcessor;
        if (frame == null || quad == null) {
            // Nothing tracked yet: the classification falls back to an empty capture.
            cachedOptions = null;
            return;
        }
        CaptureInfo info = new CaptureInfo();
        info.quad = quad;
        info.width = frame.width;
        info.height = frame.height;
        info.frameId = frame.timestamp;
        cachedOptions = info;
    }
}
