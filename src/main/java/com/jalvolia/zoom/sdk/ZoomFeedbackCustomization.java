package com.jalvolia.zoom.sdk;

import android.graphics.Typeface;

/** The feedback bar shown over the camera view. */
public class ZoomFeedbackCustomization {
    public int backgroundColors = 0xFF2E6DB4;
    public int textColor = 0xFFFFFFFF;
    public int cornerRadius = -1;
    public int elevation = 0;
    public float relativeWidth = 1.0f;
    public Typeface textFont;
    /** null takes the default size. */
    public ZoomSize customSize = null;
}
