package com.jalvolia.zoom.sdk;

import android.graphics.Rect;

/** The cancel button of the session screens: its image and where it stands. */
public class ZoomCancelButtonCustomization {
    public enum ButtonLocation {
        TOP_LEFT,
        /** At customLocation. */
        CUSTOM
    }

    public int customImage = 0;
    public ButtonLocation location = ButtonLocation.TOP_LEFT;
    public Rect customLocation = null;

    public void setLocation(ButtonLocation location) {
        this.location = location;
    }

    public void setCustomLocation(Rect customLocation) {
        this.customLocation = customLocation;
    }
}
