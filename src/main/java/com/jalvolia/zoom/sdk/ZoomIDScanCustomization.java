/*
 * Holds the ID-scan screens' button colors, screen colors, text-background sizes and images as
 * public ARGB int fields with defaults. Unlike the guidance buttons, these buttons have only a
 * normal and a disabled color pair, with no highlight pair.
 */
package com.jalvolia.zoom.sdk;

/** The identity-check (ID scan) screens and their buttons. */
public class ZoomIDScanCustomization {
    public int buttonTextNormalColor = 0xFFFFFFFF;
    public int buttonBackgroundNormalColor = 0xFF2E6DB4;
    public int buttonTextDisabledColor = 0xFFFFFFFF;
    public int buttonBackgroundDisabledColor = 0xFF8A99A8;
    public int buttonBorderColor = 0x00000000;
    /**
     * Here and in the text-background widths and radii below, -1 means not set, so the default
     * applies.
     */
    public int buttonBorderWidth = -1;
    public int buttonCornerRadius = -1;
    public int selectionScreenBackgroundColors = 0xFFFFFFFF;
    public int selectionScreenForegroundColor = 0xFF333333;
    /**
     * An image of 0 means none is set, per ZoomCustomization's rule; the same holds for
     * inactiveTorchButtonImage.
     */
    public int selectionScreenBrandingImage = 0;
    public int captureScreenBackgroundColor = 0xFFFFFFFF;
    public int captureScreenForegroundColor = 0xFF333333;
    public int captureScreenFocusMessageTextColor = 0xFF333333;
    public int captureFrameStrokeColor = 0xFFFFFFFF;
    public int captureScreenTextBackgroundBorderWidth = -1;
    public int captureScreenTextBackgroundCornerRadius = -1;
    public int reviewScreenForegroundColor = 0xFF333333;
    public int reviewScreenTextBackgroundBorderWidth = -1;
    public int reviewScreenTextBackgroundCornerRadius = -1;
    public int inactiveTorchButtonImage = 0;
}
