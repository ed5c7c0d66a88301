package com.jalvolia.zoom.sdk;

/** An image of the app's own shown on the screens; 0 shows none. */
public class ZoomImageCustomization {
    public int customImage = 0;
}
