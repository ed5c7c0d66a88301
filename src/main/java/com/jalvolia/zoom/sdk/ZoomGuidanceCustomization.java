/*
 * Holds the guidance screens' colors, sizes, fonts and images as public fields with defaults, the
 * colors as ARGB ints whose top byte is alpha. By default the background is white, text is dark
 * grey, and the button is blue, turning a darker blue when highlighted and grey when disabled. A
 * value of 0x00000000 is fully transparent, so the default button border and ready-screen oval
 * fill draw nothing visible.
 */
package com.jalvolia.zoom.sdk;

import android.graphics.Typeface;

/** The guidance screens (ready, retry, camera permission) and their buttons. */
public class ZoomGuidanceCustomization {
    public int backgroundColors = 0xFFFFFFFF;
    public int foregroundColor = 0xFF333333;
    public int buttonTextNormalColor = 0xFFFFFFFF;
    public int buttonBackgroundNormalColor = 0xFF2E6DB4;
    public int buttonTextHighlightColor = 0xFFFFFFFF;
    public int buttonBackgroundHighlightColor = 0xFF1F4E82;
    public int buttonTextDisabledColor = 0xFFFFFFFF;
    public int buttonBackgroundDisabledColor = 0xFF8A99A8;
    public int buttonBorderColor = 0x00000000;
    /**
     * -1 is the not-set value from ZoomCustomization's rule, so the default width and radius apply
     * until a caller sets a value.
     */
    public int buttonBorderWidth = -1;
    public int buttonCornerRadius = -1;
    public float buttonRelativeWidth = 1.0f;
    public int readyScreenOvalFillColor = 0x00000000;
    public int readyScreenTextBackgroundColor = 0xFFFFFFFF;
    public int readyScreenTextBackgroundCornerRadius = -1;
    /** A text color of 0 takes foregroundColor. */
    public int readyScreenHeaderTextColor = 0;
    /**
     * 0 is the sentinel for taking foregroundColor, so fully transparent black (0x00000000) cannot
     * be chosen as one of these text colors.
     */
    public int readyScreenSubtextTextColor = 0;
    public int retryScreenHeaderTextColor = 0;
    public int retryScreenSubtextTextColor = 0;
    public int retryScreenImageBorderColor = 0xFF333333;
    public int retryScreenImageBorderWidth = -1;
    public int retryScreenImageCornerRadius = -1;
    public int retryScreenOvalStrokeColor = 0xFFFFFFFF;
    public int retryScreenSlideshowInterval = 1500;
    /**
     * Empty by default, so there are no slideshow images until one is set. The array is kept by
     * reference, so changing its elements later changes this customization.
     */
    public int[] retryScreenSlideshowImages = new int[0];
    public int retryScreenIdealZoomImage = 0;
    public int cameraPermissionsScreenImage = 0;
    public boolean enableRetryScreenSlideshowShuffle = false;
    public boolean enableRetryScreenBulletedInstructions = false;
    /**
     * The Typeface fields have no initializer and so start null.
     */
    public Typeface headerFont;
    public Typeface subtextFont;
    public Typeface buttonFont;
    public Typeface readyScreenHeaderFont;
    public Typeface readyScreenSubtextFont;
    public Typeface retryScreenHeaderFont;
    public Typeface retryScreenSubtextFont;
    /**
     * Created eagerly, so this part is non-null unless a caller sets it to null.
     */
    public ZoomGuidanceImagesCustomization imagesCustomization = new ZoomGuidanceImagesCustomization();
}
