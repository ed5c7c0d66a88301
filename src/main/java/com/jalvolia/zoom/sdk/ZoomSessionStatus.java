package com.jalvolia.zoom.sdk;

/** How a face-scan session ended. */
public enum ZoomSessionStatus {
    SESSION_COMPLETED_SUCCESSFULLY,
    USER_CANCELLED,
    USER_CANCELLED_VIA_HARDWARE_BUTTON,
    TIMEOUT,
    /** The SDK was not initialized, so no scan ran. */
    INITIALIZATION_NOT_COMPLETED
}
