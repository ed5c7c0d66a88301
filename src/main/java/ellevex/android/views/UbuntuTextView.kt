/*
 * A text view that sets its typeface to the ubuntu-medium font, loaded from the app's assets.
 */
package ellevex.android.views

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * This is the [androidx.appcompat.widget.AppCompatTextView] that only employs ubuntu-medium font
 */
class UbuntuTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        // Each instance loads the font file again; a missing file makes construction throw.
        val tf = Typeface.createFromAsset(context.assets, "fonts/ubuntu-medium.ttf")
        typeface = tf
    }
}
