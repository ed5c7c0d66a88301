package com.jalvolia.zoom.sdk;

/** The images of the guidance screens; 0 takes the built-in image. */
public class ZoomGuidanceImagesCustomization {
    public int idealZoomImage = 0;
    public int cameraPermissionsScreenImage = 0;
}
