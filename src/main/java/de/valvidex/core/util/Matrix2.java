package de.valvidex.core.util;

/**
 * A 3x3 matrix, kept row-major, as the tracker's homographies come.
 */
public class Matrix2 {

    public enum Layout {
        ROW_MAJOR
    }

    public final float[] values;

    public Matrix2(float[] rowMajor) {
        this.values = rowMajor;
    }

    public static Matrix2 fromArray(float[] array, Layout layout) {
        return new Matrix2(array.clone());
    }

    public float get(int row, int column) {
        return values[row * 3 + column];
    }

    /**
     * this x other: the result applies other first, then this.
     */
    public PerspectiveTransform multiply(Matrix2 other) {
        float[] r = new float[9];
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                float sum = 0f;
                for (int k = 0; k < 3; k++) {
                    sum += get(row, k) * other.get(k, col);
                }
                r[row * 3 + col] = sum;
            }
        }
        return new PerspectiveTransform(r);
    }
}
