package de.valvidex.core.util;

/**
 * A homography of the plane. Its points are the images of the unit square's corners (0,0), (1,0),
 * (1,1) and (0,1), in that order.
 */
public class PerspectiveTransform extends Matrix2 {

    public PerspectiveTransform(float[] rowMajor) {
        super(rowMajor);
    }

    /**
     * Maps a frame of the given size in pixels onto the unit square.
     */
    public static PerspectiveTransform forFrameSize(int width, int height) {
        return new PerspectiveTransform(new float[]{
                1f / width, 0f, 0f,
                0f, 1f / height, 0f,
                0f, 0f, 1f});
    }

    /**
     * Null when the matrix is singular.
     */
    public PerspectiveTransform invert() {
        float[] m = values;
        float a = m[4] * m[8] - m[5] * m[7];
        float b = m[5] * m[6] - m[3] * m[8];
        float c = m[3] * m[7] - m[4] * m[6];
        float det = m[0] * a + m[1] * b + m[2] * c;
        if (det == 0f) {
            return null;
        }
        return new PerspectiveTransform(new float[]{
                a / det, (m[2] * m[7] - m[1] * m[8]) / det, (m[1] * m[5] - m[2] * m[4]) / det,
                b / det, (m[0] * m[8] - m[2] * m[6]) / det, (m[2] * m[3] - m[0] * m[5]) / det,
                c / det, (m[1] * m[6] - m[0] * m[7]) / det, (m[0] * m[4] - m[1] * m[3]) / det});
    }

    /**
     * The image of the index-th corner of the unit square, or null for an index outside 0-3 or a
     * corner that goes to infinity.
     */
    public QuadPoint getPoint(int index) {
        if (index < 0 || index > 3) {
            return null;
        }
        float x = (index == 1 || index == 2) ? 1f : 0f;
        float y = (index >= 2) ? 1f : 0f;
        float w = get(2, 0) * x + get(2, 1) * y + get(2, 2);
        if (w == 0f) {
            return null;
        }
        return new QuadPoint((get(0, 0) * x + get(0, 1) * y + get(0, 2)) / w,
                (get(1, 0) * x + get(1, 1) * y + get(1, 2)) / w);
    }
}
