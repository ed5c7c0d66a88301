/*
 * Draws an L-shaped bracket at each of four given points, each in its own colour, once setPoints
 * has supplied them.
 */
package de.valvidex.core.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The corner marks around the card on the capture screens: one bracket at each corner (top-left,
 * top-right, bottom-left, bottom-right), each in its own colour.
 */
public class IDnowIDCardBorder extends View {

    /**
     * Holds x and y of the four corners in the order top-left, top-right, bottom-left,
     * bottom-right. onDraw turns each bracket's arms inward based on that order.
     */
    public final float[] points = new float[8];
    public final int[] colors = new int[4];
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Stays false until the first setPoints, so nothing is drawn and setColor alone shows nothing.
     */
    public boolean hasPoints;

    public IDnowIDCardBorder(Context context) {
        this(context, null);
    }

    public IDnowIDCardBorder(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // The width is in pixels and is not scaled by screen density.
        paint.setStrokeWidth(8f);
    }

    public void setPoints(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4,
                          int color1, int color2, int color3, int color4) {
        float[] p = {x1, y1, x2, y2, x3, y3, x4, y4};
        System.arraycopy(p, 0, points, 0, 8);
        colors[0] = color1;
        colors[1] = color2;
        colors[2] = color3;
        colors[3] = color4;
        hasPoints = true;
        invalidate();
    }

    public void drawCorners(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4,
                            int color1, int color2, int color3, int color4) {
        setPoints(x1, y1, x2, y2, x3, y3, x4, y4, color1, color2, color3, color4);
    }

    /**
     * All four corners in one colour.
     */
    public void setColor(int color) {
        for (int i = 0; i < 4; i++) {
            colors[i] = color;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasPoints) {
            return;
        }
        // The arm length is an eighth of the horizontal distance between the first two corners;
        // corners at x 100 and 900 give arms of 100.
        float arm = Math.abs(points[2] - points[0]) / 8f;
        for (int i = 0; i < 4; i++) {
            float x = points[i * 2];
            float y = points[i * 2 + 1];
            // Even corners sit on the left and draw rightward, odd ones leftward; the first two
            // sit on top and draw downward. With arms of 100, corner 0 at (100, 200) draws to
            // (200, 200) and (100, 300).
            float dx = (i % 2 == 0) ? arm : -arm;
            float dy = (i < 2) ? arm : -arm;
            paint.setColor(colors[i]);
            canvas.drawLine(x, y, x + dx, y, paint);
            canvas.drawLine(x, y, x, y + dy, paint);
        }
    }
}
