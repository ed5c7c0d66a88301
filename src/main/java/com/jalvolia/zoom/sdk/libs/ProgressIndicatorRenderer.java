package com.jalvolia.zoom.sdk.libs;

import android.graphics.Paint;

/** Draws the arc of a circular activity indicator. */
public class ProgressIndicatorRenderer {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ProgressIndicatorRenderer() {
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }
}
