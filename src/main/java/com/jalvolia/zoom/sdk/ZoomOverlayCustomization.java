package com.jalvolia.zoom.sdk;

/** The overlay around the camera view. */
public class ZoomOverlayCustomization {
    public int backgroundColor = 0xFFFFFFFF;
    public boolean showBrandingImage = true;
    public int brandingImage = 0;
}
