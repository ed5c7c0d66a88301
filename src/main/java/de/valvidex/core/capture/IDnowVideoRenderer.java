/*
 * A TextureView that stretches itself so the video fills the measured area. Once the video size is
 * known, onMeasure compares the view and video aspect ratios and scales the one axis that needs
 * it, and shouldScaleVideo can veto the stretch.
 */
package de.valvidex.core.capture;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.capture.size.AspectRatio;

/**
 * view to hold the video
 */

public class IDnowVideoRenderer extends TextureView {

    public int videoHeight = 0;
    public int videoWidth = 0;
    public float scaleFactor;

    public IDnowVideoRenderer(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public IDnowVideoRenderer(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    public boolean shouldScaleVideo() {
        IDnowOrchestrator orchestrator = IDnowOrchestrator.getInstance();
        // Relies on onMeasure having just set scaleFactor. With camera facing "1", a horizontal
        // stretch above 1.4 is dropped and both axes reset to 1.
        if("1".equals(orchestrator.cameraState.cameraFacing) && scaleFactor > 1.4F) {
            return false;
        }

        return true;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Before the video size is set there is nothing to match, so the earlier scale stays.
        if(videoHeight == 0 || videoWidth == 0)
            return;

        scaleFactor = 1.0f;
        float scaleFactorY = 1.0f;
        AspectRatio r = AspectRatio.of(width, height);
        AspectRatio ro = AspectRatio.of(videoWidth, videoHeight);
        // Only one factor moves per pass. With a view ratio of 2.0 and a video ratio of 1.5,
        // scaleFactorY becomes about 1.33 and X stays at 1.
        if (r.getRatio() >= ro.getRatio())
        {
            scaleFactorY = r.getRatio() / ro.getRatio();
        }
        else
        {
            scaleFactor = ro.getRatio() / r.getRatio();
        }
        if(shouldScaleVideo()){
            setScaleX(scaleFactor);
            setScaleY(scaleFactorY);
        } else {
            setScaleX(1.0f);
            setScaleY(1.0f);
        }

    }
}
