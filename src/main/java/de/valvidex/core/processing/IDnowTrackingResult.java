/*
 * Holds the outcome of one tracking step, built by native code or by createFakeResult. It carries
 * the algorithm that produced it and a row-major homography whose presence marks success.
 */
package de.valvidex.core.processing;

import androidx.annotation.Keep;

import de.valvidex.core.util.Matrix2;

public class IDnowTrackingResult {
    public Algorithm algorithm;
    public Matrix2 homography;

    @Keep
    public IDnowTrackingResult(float[] h, float[] h_inv, String algo) {
        // valueOf throws IllegalArgumentException unless algo is exactly AKAZE or LK.
        algorithm = Algorithm.valueOf(algo);
        if (h == null) {
            homography = null;
        } else {
            homography = Matrix2.fromArray(h, Matrix2.Layout.ROW_MAJOR);
            Matrix2 inv = Matrix2.fromArray(h_inv, Matrix2.Layout.ROW_MAJOR);
        }
    }

    @Keep
    public Algorithm getAlgorithm() {
        return algorithm;
    }

    @Keep
    public Matrix2 getHomography() {
        return homography;
    }

    @Keep
    public boolean successful() {
        return homography != null;
    }

    @Keep
    public enum Algorithm {
        AKAZE,
        LK;
    }
}
