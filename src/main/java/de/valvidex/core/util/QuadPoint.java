/*
 * An immutable pair of float coordinates; PerspectiveTransform.getPoint returns one for each
 * mapped corner of the unit square.
 */
package de.valvidex.core.util;

/**
 * One corner of a quad.
 */
public class QuadPoint {

    public final float x;
    public final float y;

    public QuadPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public static QuadPoint origin() {
        return new QuadPoint(0f, 0f);
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
