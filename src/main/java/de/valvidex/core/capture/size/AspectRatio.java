/*
 * Reduces a width and height to lowest terms and hands out one shared AspectRatio per reduced
 * pair, cached in a static map keyed by the "w:h" text. Equality, hashing and ordering all use the
 * float quotient from getRatio, so instances built unreduced with the public constructor still
 * match their reduced form.
 */
package de.valvidex.core.capture.size;

import java.util.HashMap;

/**
 * Helper that calculates the aspect ratio of a given width and height.
 */
public class AspectRatio implements Comparable{
    public static final HashMap<String, AspectRatio> cache = new HashMap<>(16);

    public final int width;
    public final int height;

    public static AspectRatio of(int width, int height) {
        // Reduce width and height by their greatest common divisor.
        int gcd = width;
        int _height = height;
        // Euclid's algorithm: for 1920x1080 the remainders run 840, 240, 120, 0, leaving gcd 120
        // and the result 16:9.
        while (_height != 0)   {
            int remainder = gcd % _height;
            gcd = _height;
            _height = remainder;
        }
        int reducedWidth = width;
        int reducedHeight = height;
        // If both inputs are zero, the gcd stays 0 and the values are kept unreduced instead of
        // dividing by zero.
        if (gcd > 0) {
            reducedWidth /= gcd;
        }
        if (gcd > 0) {
            reducedHeight /= gcd;
        }

        // Cache key in the form width:height, e.g. 16:9
        String idx = reducedWidth + ":" + reducedHeight;

        // Cache the object for future lookups.
        AspectRatio ratio = cache.get(idx);
        if(ratio == null) {
            ratio = new AspectRatio(reducedWidth, reducedHeight);
            cache.put(idx, ratio);
        }
        return ratio;
    }

    public AspectRatio(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public float getRatio() {
      return (float) width / (float) height;
    }

    @Override
    public int compareTo(Object o) {
        AspectRatio other = (AspectRatio) o;
        return Float.compare(this.getRatio(), other.getRatio());
    }

    @Override
    public boolean equals(Object other) {
        if(other == null) {
            return false;
        }

        if(this == other) {
            return true;
        }

        if(!(other instanceof AspectRatio)) {
            return false;
        }
        // Compares quotients rather than fields, so 32:18 equals 16:9, and hashCode uses the same
        // float bits to stay consistent with this.
        return this.getRatio() == ((AspectRatio) other).getRatio();
    }

    @Override
    public int hashCode() {
        return Float.floatToIntBits(this.getRatio());
    }

    @Override
    public String toString() {
        return width + ":" + height;
    }
}
