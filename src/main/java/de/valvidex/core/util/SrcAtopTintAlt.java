/*
 * Lottie value callback that builds, per frame, a fresh SRC_ATOP colour filter from the stored
 * colour, so the tinted shape keeps its own transparency.
 */
package de.valvidex.core.util;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.airbnb.lottie.value.LottieFrameInfo;
import com.airbnb.lottie.value.SimpleLottieValueCallback;

public final class SrcAtopTintAlt implements SimpleLottieValueCallback {
    public final int color;

    public SrcAtopTintAlt(int color) {
        this.color = color;
    }

    @Override public Object getValue(LottieFrameInfo frameInfo) {
        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }
}
