/*
 * Groups one part object per screen element, each created with its defaults, so a fresh instance
 * styles the screens with no further setup. ZoomSDK keeps instances in currentCustomization,
 * overrideCustomization and lowLightCustomization. ZoomSDK.setCustomization stores the reference
 * it is given. Because every field here is public and mutable, changing a part after that call
 * changes the customization ZoomSDK holds.
 */
package com.jalvolia.zoom.sdk;

/**
 * The colors, fonts, images and sizes of the SDK's screens, in parts. A size of -1 and an image
 * of 0 mean "not set": UiStyler then takes its default.
 */
public class ZoomCustomization {
    public ZoomOverlayCustomization overlayCustomization = new ZoomOverlayCustomization();
    public ZoomGuidanceCustomization guidanceCustomization = new ZoomGuidanceCustomization();
    public ZoomResultScreenCustomization resultScreenCustomization = new ZoomResultScreenCustomization();
    public ZoomFeedbackCustomization feedbackCustomization = new ZoomFeedbackCustomization();
    public ZoomFrameCustomization frameCustomization = new ZoomFrameCustomization();
    public ZoomOvalCustomization ovalCustomization = new ZoomOvalCustomization();
    public ZoomCancelButtonCustomization cancelButtonCustomization = new ZoomCancelButtonCustomization();
    /**
     * Unlike the parts above, idScanCustomization and imageCustomization have no getter and are
     * reached through their fields.
     */
    public ZoomIDScanCustomization idScanCustomization = new ZoomIDScanCustomization();
    public ZoomImageCustomization imageCustomization = new ZoomImageCustomization();
    public boolean forceOpaqueBackgrounds = false;
    public boolean forceOpaqueOvalStroke = false;

    /**
     * Each getter returns the live part object, not a copy, so setting a field on the result
     * changes this customization.
     */
    public ZoomOverlayCustomization getOverlayCustomization() {
        return overlayCustomization;
    }

    public ZoomGuidanceCustomization getGuidanceCustomization() {
        return guidanceCustomization;
    }

    public ZoomResultScreenCustomization getResultScreenCustomization() {
        return resultScreenCustomization;
    }

    public ZoomFeedbackCustomization getFeedbackCustomization() {
        return feedbackCustomization;
    }

    public ZoomFrameCustomization getFrameCustomization() {
        return frameCustomization;
    }

    public ZoomOvalCustomization getOvalCustomization() {
        return ovalCustomization;
    }

    public ZoomCancelButtonCustomization getCancelButtonCustomization() {
        return cancelButtonCustomization;
    }
}
