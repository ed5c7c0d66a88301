package com.jalvolia.zoom.sdk;

/** The frame around the camera view. */
public class ZoomFrameCustomization {
    public int backgroundColor = 0xFFFFFFFF;
    public int borderColor = 0xFFFFFFFF;
    public int borderWidth = -1;
    public int cornerRadius = -1;
    public int elevation = 0;
    public int topMargin = -1;
    /** Scales the frame and the sizes drawn in it. */
    public float sizeRatio = 1.0f;
}
