/*
 * Holds the result screen's colors, its activity indicator settings and its upload progress bar
 * settings as public fields with defaults.
 */
package com.jalvolia.zoom.sdk;

import android.graphics.Typeface;

/** The screen that shows the upload and the session's result. */
public class ZoomResultScreenCustomization {
    public int backgroundColors = 0xFFFFFFFF;
    public int foregroundColor = 0xFF333333;
    public int activityIndicatorColor = 0xFF2E6DB4;
    public int customActivityIndicatorImage = 0;
    public int customActivityIndicatorRotationInterval = 1000;
    public int resultAnimationForegroundColor = 0xFFFFFFFF;
    public int resultAnimationSuccessBackgroundImage = 0;
    public boolean showUploadProgressBar = false;
    /**
     * 0x33000000 is black with an alpha of 0x33, which is 51 of 255 or 20% opaque, so the track
     * shows as a faint grey.
     */
    public int uploadProgressTrackColor = 0x33000000;
    public int uploadProgressFillColor = 0xFF2E6DB4;
    public Typeface messageFont;
}
