package ellevex.android.views

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView

/**
 * A subclass of ImageView that crops an image such that the top of the image is always visible and
 * the rest of the image is cropped from the bottom if needed.
 */
class TopCropImageView(
        context: Context,
        attrs: AttributeSet?
) : AppCompatImageView(context, attrs) {

    init {
        // MATRIX is required so that the matrix set in setFrame controls how the image is drawn.
        scaleType = ImageView.ScaleType.MATRIX
    }


    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Calls setFrame again so the matrix is recomputed with the final bounds.
        setFrame(left, top, right, bottom)
    }

    override fun setFrame(l: Int, t: Int, r: Int, b: Int): Boolean {
        val matrix = imageMatrix
        // A drawable must be set before layout, because a null drawable throws here.
        val drawableWidth = drawable.intrinsicWidth.toFloat()
        val scaleFactor = width / drawableWidth
        val normalScale = height / drawable.intrinsicHeight.toFloat()
        // Scale so that the image fills the view, anchored at the top left corner
        val scale = normalScale.coerceAtLeast(scaleFactor)
        matrix.setScale(scale, scale, 0f, 0f)
        setImageMatrix(matrix)
        // When the height decides the scale, center the image horizontally
        if (scale == normalScale) {
            matrix.postTranslate(((r - l) - (drawableWidth * scale)) / 2, 0f)
        }
        return super.setFrame(l, t, r, b)
    }
}
