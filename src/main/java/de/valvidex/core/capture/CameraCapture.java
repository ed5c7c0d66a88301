/*
 * Base class for the camera back ends, holding the listener they deliver frames to and static
 * helpers for choosing sizes and orientation. create returns Camera2Capture unless
 * IDnowCommonUtils.isOldAndroid reports an old device, in which case it returns Camera1Capture.
 * chooseOptimalSize first fixes an aspect ratio from the supported size closest to a target, then
 * picks a size of exactly that ratio within bounds, capped at 1920x1080. isSwappedDimensions tells
 * callers when to swap width and height before that.
 */
package de.valvidex.core.capture;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.util.Size;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import de.valvidex.core.util.IDnowCommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class CameraCapture {
    public Listener listener;

    /**
     * Take a target of 2340x1080 (ratio 0.46) with choices 1920x1080, 1280x720 and 640x480. The
     * first closest ratio, 0.5625 from 1920x1080, is taken. Then 1280*1080/1920 = 720 keeps
     * 1280x720, and 640x480 is dropped.
     */
    public static Size chooseOptimalSize(Size[] choices, int width, int height, int maxWidth, int maxHeight, Size aspectRatio) {
        String textureMsg = "textureViewWidth: " + width + " textureViewHeight: " + height;
        String realMsg = "real Width: " + aspectRatio.getWidth() + " real Height: " + aspectRatio.getHeight();
        String maxMsg = "max Width: " + maxWidth + " max Height: " + maxHeight;

        // Collect the supported resolutions that are at least as big as the preview Surface
        List<Size> bigEnough = new ArrayList<>();
        // Collect the supported resolutions that are smaller than the preview Surface
        List<Size> notBigEnough = new ArrayList<>();
        int w = aspectRatio.getWidth();
        int h = aspectRatio.getHeight();

        float rr = ((float)h) / w;
        String ratioMsg = "real ratio: " + rr;
        int reqId = 0;
        // rDiff starts at 1, so if no choice is within 1 of the target ratio, the first choice
        // sets the ratio; choices must not be empty.
        float rDiff = 1;

        for (int i = 0; i < choices.length; i++) {
            float r = ((float)choices[i].getHeight()) / choices[i].getWidth();
            if (Math.abs(r - rr) < rDiff) {
                reqId = i;
                rDiff = Math.abs(r - rr);
            }
        }

        w = choices[reqId].getWidth();
        h = choices[reqId].getHeight();
        String chosenMsg = "width: "+w+" height: "+h;
        for (Size option : choices) {
            // The ratio test uses integer division, so a size only matches if its height equals
            // width*h/w exactly after truncation.
            if (option.getWidth() <= maxWidth && option.getHeight() <= maxHeight &&
                    option.getHeight() == option.getWidth() * h / w) {
                if (option.getWidth() >= width && option.getHeight() >= height) {
                    bigEnough.add(option);
                } else {
                    notBigEnough.add(option);
                }
            }
        }

        // Pick the smallest of those big enough. If there is no one big enough, pick the
        // largest of those not big enough.
        Size result = new Size(1920, 1080);
        if (bigEnough.size() > 0) {
            result = Collections.min(bigEnough, new SizeAreaComparator());
        } else if (notBigEnough.size() > 0) {
            result = Collections.max(notBigEnough, new SizeAreaComparator());
        }

        // Cap the resolution at full HD.
        int cameraHeight = result.getHeight();
        // Any result taller than 1080 pixels becomes 1920x1080, even if that size is not among
        // choices. A choice 1080 pixels tall, such as 1440x1080, is kept.
        if(cameraHeight > 1080) {
            result = new Size(1920, 1080);
            String bestMsg = "Best size width: "+result.getWidth()+" height: "+result.getHeight();
        }

        return result;

    }

    /**
     * Returns a copy of the size nearest 4 MP among those within 0.1 of the preview's height/width
     * ratio and larger in area than the preview. When none qualifies, the first size is returned;
     * null or empty input yields null.
     */
    public static Size choosePictureSize(Size[] sizes, Size preview) {
        if (sizes == null || sizes.length == 0) {
            return null;
        }

        int largeId = 0;
        float t = 4;  // 4 mp
        float dT;

        for (int i =  0; i < sizes.length; ++i) {
            dT = Math.abs(4 - ((float)sizes[i].getWidth() * sizes[i].getHeight() / 1000000));
            float rr = Math.abs(((float)sizes[i].getHeight()) / sizes[i].getWidth() - ((float)preview.getHeight()) / preview.getWidth());
            if (dT < t && rr <= 0.1f && sizes[i].getWidth() * sizes[i].getHeight() > preview.getWidth() * preview.getHeight()) {
                largeId = i;
                t = dT;
            }
        }

        return  new Size(sizes[largeId].getWidth(), sizes[largeId].getHeight());
    }

    /**
     * True when the sensor is turned 90 or 270 degrees against the display, so sensor width runs
     * along display height; an unknown display rotation returns false.
     */
    public static boolean isSwappedDimensions(int displayRotation, int sensorOrientation) {
        boolean swappedDimensions = false;
        switch (displayRotation) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                if (sensorOrientation == 90 || sensorOrientation == 270) {
                    swappedDimensions = true;
                }
                break;
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                if (sensorOrientation == 0 || sensorOrientation == 180) {
                    swappedDimensions = true;
                }
                break;
            default:
                String msg = "Display rotation is invalid: " + displayRotation;
        }
        return swappedDimensions;
    }

    /**
     * Orders sizes by pixel area; chooseOptimalSize uses it for the smallest big-enough and the
     * largest too-small size.
     */
    public static class SizeAreaComparator implements Comparator<Size> {
        @Override
        public int compare(Size lhs, Size rhs) {
            // We cast here to ensure the multiplications won't overflow
            return Long.signum((long) lhs.getWidth() * lhs.getHeight() -
                    (long) rhs.getWidth() * rhs.getHeight());
        }
    }

    public static CameraCapture create() {
        if (!IDnowCommonUtils.isOldAndroid()) {
            return new Camera2Capture();
        } else {
            return  new Camera1Capture();
        }
    }

    public abstract void start2(SurfaceTexture texture, CaptureCallback settings, boolean recording);

    public abstract boolean isFocusReady();

    public abstract void stop();

    public abstract void pause();

    public abstract void resume();

    public abstract void focusOnTouch(View view, MotionEvent event, Rect surfaceRect);

    public abstract boolean isFlashOn();

    public abstract void turnOnTorch();

    public abstract boolean isPreviewing();

    public abstract void turnOffTorch();

    public abstract void attachRenderer(IDnowVideoRenderer rendererManager);

    /**
     * Camera1Capture casts this listener to CaptureController when it delivers frames.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
    }
}
