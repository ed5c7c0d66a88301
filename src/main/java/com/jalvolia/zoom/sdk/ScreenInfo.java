package com.jalvolia.zoom.sdk;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/** The device's display. */
public final class ScreenInfo {
    private ScreenInfo() {
    }

    /** The long side over the short side: 1.7777778 for 16:9, whatever the orientation. */
    public static float getAspectRatio() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        float longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        float shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        return longSide / shortSide;
    }
}
