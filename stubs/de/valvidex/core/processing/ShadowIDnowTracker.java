package de.valvidex.core.processing;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native document tracker of IDnowTracker (its JNI library is not in the tree and
 * can't be had), registered with Robolectric in robolectric.properties. It is no vision engine:
 * setTarget keeps the luminance of the target quad's bounding box in the frame (a target outside
 * the frame can't be set), and track looks for that patch in each new frame of the same size,
 * trying every shift up to SEARCH pixels around where it last was; it answers where it found it
 * while the best shift's mean luminance difference stays within MAX_MEAN_DIFFERENCE, and loses it
 * (no homography) otherwise. The homography H is the one IDnowTracker's listeners read: with N the
 * scaling of the frame by the target size given to setTarget, H·N maps the target's place in the
 * frame onto the unit square.
 */
@Implements(IDnowTracker.class)
public class ShadowIDnowTracker {

    /**
     * The mean difference per luminance byte up to which the patch counts as found.
     */
    public static final int MAX_MEAN_DIFFERENCE = 24;
    /** How far, in pixels each way, the target is looked for around its last place. */
    public static final int SEARCH = 24;
    /** The step, in pixels, between the patch's points that are compared. */
    public static final int STEP = 4;
    public static long handles;

    public byte[] target;
    public int frameWidth, frameHeight;
    /** The target's bounding box in the target frame, and where it was found last. */
    public int left, top, width, height, x, y;
    public float targetWidth, targetHeight;

    @Implementation
    protected long newTracker() {
        return ++handles;
    }

    @Implementation
    protected boolean setTarget(long handle, int frameWidth, int frameHeight, byte[] frame, int cameraRotation,
                                float[] targetQuad, int targetWidth, int targetHeight) {
        int size = frameWidth * frameHeight;
        if (frame == null || frame.length < size || targetQuad == null || targetWidth <= 0 || targetHeight <= 0) {
            return false;
        }
        float[] xs = {targetQuad[0], targetQuad[2], targetQuad[4], targetQuad[6]};
        float[] ys = {targetQuad[1], targetQuad[3], targetQuad[5], targetQuad[7]};
        Arrays.sort(xs);
        Arrays.sort(ys);
        int left = (int) Math.ceil(xs[0]), top = (int) Math.ceil(ys[0]);
        int width = (int) xs[3] - left, height = (int) ys[3] - top;
        if (left < 0 || top < 0 || width < STEP || height < STEP || left + width > frameWidth || top + height > frameHeight) {
            return false;
        }
        target = Arrays.copyOf(frame, size);
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.left = x = left;
        this.top = y = top;
        this.width = width;
        this.height = height;
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        return true;
    }

    @Implementation
    protected IDnowTrackingResult track(long handle, int frameWidth, int frameHeight, byte[] frame, int cameraRotation) {
        if (target == null || frame == null || frameWidth != this.frameWidth || frameHeight != this.frameHeight
                || frame.length < frameWidth * frameHeight) {
            return new IDnowTrackingResult(null, null, "LK");
        }
        long best = Long.MAX_VALUE;
        int bestX = x, bestY = y;
        for (int atY = Math.max(0, y - SEARCH); atY <= Math.min(frameHeight - height, y + SEARCH); atY++) {
            for (int atX = Math.max(0, x - SEARCH); atX <= Math.min(frameWidth - width, x + SEARCH); atX++) {
                long difference = 0;
                for (int j = 0; j < height && difference <= best; j += STEP) {
                    for (int i = 0; i < width; i += STEP) {
                        difference += Math.abs((frame[(atY + j) * frameWidth + atX + i] & 0xff)
                                - (target[(top + j) * frameWidth + left + i] & 0xff));
                    }
                }
                // of equal matches the one nearest the last place wins
                if (difference < best || difference == best
                        && Math.abs(atX - x) + Math.abs(atY - y) < Math.abs(bestX - x) + Math.abs(bestY - y)) {
                    best = difference;
                    bestX = atX;
                    bestY = atY;
                }
            }
        }
        long points = (long) ((height + STEP - 1) / STEP) * ((width + STEP - 1) / STEP);
        if (best / points > MAX_MEAN_DIFFERENCE) {
            return new IDnowTrackingResult(null, null, "LK");
        }
        x = bestX;
        y = bestY;
        float[] h = {targetWidth / width, 0, -(float) x / width, 0, targetHeight / height, -(float) y / height, 0, 0, 1};
        float[] inverse = {width / targetWidth, 0, x / targetWidth, 0, height / targetHeight, y / targetHeight, 0, 0, 1};
        return new IDnowTrackingResult(h, inverse, "LK");
    }
}
