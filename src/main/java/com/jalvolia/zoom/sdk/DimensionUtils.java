package com.jalvolia.zoom.sdk;

import android.content.res.Resources;

/** Converts between dp and pixels of the device's display. */
public final class DimensionUtils {
    private DimensionUtils() {
    }

    public static float dpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static float pxToDp(float px) {
        return px / Resources.getSystem().getDisplayMetrics().density;
    }
}
