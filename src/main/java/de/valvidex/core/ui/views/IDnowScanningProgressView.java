/*
 * Draws a square thumb, as tall as the view, that slides from the left edge to the right edge as
 * progress goes from 0 to 1.
 */
package de.valvidex.core.ui.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A bar whose thumb runs along it while a face check is in progress; the animator moves the
 * thumb (its progress goes from 0 to 1).
 */
public class IDnowScanningProgressView extends View {

    public final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public float progress;
    public ObjectAnimator animator;

    public IDnowScanningProgressView(Context context) {
        this(context, null);
    }

    public IDnowScanningProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ObjectAnimator finds setProgress by this property name, so renaming that setter stops
        // the animation. The animator is built here but not started.
        animator = ObjectAnimator.ofFloat(this, "progress", 0f, 1f);
        animator.setDuration(1500);
    }

    public void setThumbBackgroundColor(int color) {
        thumbPaint.setColor(color);
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float thumb = getHeight();
        // The thumb travels the width minus its own size, so at progress 1 it ends flush right.
        // With width 500, height 20 and progress 0.5, the thumb spans 240 to 260.
        float x = (getWidth() - thumb) * progress;
        canvas.drawRect(x, 0, x + thumb, getHeight(), thumbPaint);
    }
}
