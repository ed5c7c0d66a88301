package com.jalvolia.zoom.sdk;

/** A width and a height. */
public class ZoomSize {
    public int width;
    public int height;

    public ZoomSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
