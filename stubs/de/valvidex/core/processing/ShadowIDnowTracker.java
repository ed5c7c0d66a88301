package de.valvidex.core.processing;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native document tracker of IDnowTracker (its JNI library is not in the tree and
 * can't be had), registered with Robolectric in robolectric.properties. It is no vision engine:
 * setTarget keeps the target frame's luminance, and track finds the document where it was (an
 * identity homography) while the frame's luminance stays close to the target's, and loses it
 * (no homography) once the picture changed.
 */
@Implements(IDnowTracker.class)
public class ShadowIDnowTracker {

    public static final float[] IDENTITY = {1, 0, 0, 0, 1, 0, 0, 0, 1};
    /**
     * The mean difference per luminance byte up to which the document counts as not moved.
     */
    public static final int MAX_MEAN_DIFFERENCE = 24;
    public static long handles;

    public byte[] target;

    @Implementation
    protected long newTracker() {
        return ++handles;
    }

    @Implementation
    protected boolean setTarget(long handle, int frameWidth, int frameHeight, byte[] frame, int cameraRotation,
                                float[] targetQuad, int targetWidth, int targetHeight) {
        int size = frameWidth * frameHeight;
        if (frame == null || frame.length < size || targetQuad == null) {
            return false;
        }
        target = Arrays.copyOf(frame, size);
        return true;
    }

    @Implementation
    protected IDnowTrackingResult track(long handle, int frameWidth, int frameHeight, byte[] frame, int cameraRotation) {
        int size = frameWidth * frameHeight;
        boolean found = false;
        if (target != null && frame != null && frame.length >= size && target.length == size && size > 0) {
            long difference = 0;
            for (int i = 0; i < size; i++) {
                difference += Math.abs((frame[i] & 0xff) - (target[i] & 0xff));
            }
            found = difference / size <= MAX_MEAN_DIFFERENCE;
        }
        return new IDnowTrackingResult(found ? IDENTITY : null, found ? IDENTITY : null, "LK");
    }
}
