package com.jalvolia.zoom.sdk;

/** The oval the face is placed in, and its progress stroke. */
public class ZoomOvalCustomization {
    public int strokeColor = 0xFF2E6DB4;
    public int progressColor1 = 0xFF2E6DB4;
    public int progressColor2 = 0xFF2E6DB4;
    public int strokeWidth = -1;
    public int progressStrokeWidth = -1;
}
