package de.valvidex.core.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Darkens the camera picture outside the place where the card should be: a rectangle of the given
 * fraction of the screen's width, of the card's height-to-width ratio, its top at the given
 * fraction of the screen's height.
 */
public class IDnowLNIDcardOverlay extends View {

    public float widthFraction = 0.92f;
    public float heightRatio = 0.63f;
    public float topFraction = 0.12f;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IDnowLNIDcardOverlay(Context context) {
        this(context, null);
    }

    public IDnowLNIDcardOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.argb(153, 0, 0, 0));
    }

    public void setup(float widthFraction, float heightRatio, float topFraction) {
        this.widthFraction = widthFraction;
        this.heightRatio = heightRatio;
        this.topFraction = topFraction;
        invalidate();
    }

    public void adjustFrame(float widthFraction, float heightRatio, float topFraction) {
        setup(widthFraction, heightRatio, topFraction);
    }

    /**
     * The card's place on a screen of the given size.
     */
    public RectF getCardRect(float width, float height) {
        float cardWidth = width * widthFraction;
        float left = (width - cardWidth) / 2f;
        float top = height * topFraction;
        return new RectF(left, top, left + cardWidth, top + cardWidth * heightRatio);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Path shade = new Path();
        shade.setFillType(Path.FillType.EVEN_ODD);
        shade.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        shade.addRect(getCardRect(getWidth(), getHeight()), Path.Direction.CW);
        canvas.drawPath(shade, paint);
    }
}
