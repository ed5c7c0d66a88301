package ellevex.android.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import de.valvidex.sdk.R
import ellevex.android.core.utils.Logger
import ellevex.android.utils.StatusBarUtils

/**
 * Wrapper layout class, which embodies two [TextView]s, a label and a content view.
 * Will not show if there are no texts.
 */
class PairedTextLayout : LinearLayout {

    /**
     * These stay null until setupViews runs. When the XML sets only one of the two attributes,
     * setLabel and setText change nothing.
     */
    private var labelView: TextView? = null
    private var contentView: TextView? = null

    /**
     * Instantiates a new [ellevex.android.views.PairedTextLayout] with specified attributes.
     * This constructor is to be used to dynamically instantiate views in code.
     */
    constructor(
            context: Context,
            label: String,
            labelColor: Int,
            text: String,
            textColor: Int) : super(context) {
        setupViews(label, labelColor, text, textColor)
    }

    /**
     * Instantiates a new [ellevex.android.views.PairedTextLayout]. Reads its attributes from the given set.
     * This constructor is to be used in layout xml.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        readAttributes(attrs)
    }

    private fun readAttributes(attrs: AttributeSet) {
        // The numbers passed to getString and getColor are positions in this styleable array. They
        // must follow the array's declared attribute order.
        val typedArray = context.obtainStyledAttributes(attrs, de.tipico.games.R.styleable.PairedTextLayout)
        var label = typedArray.getString(3)
        val labelColor = typedArray.getColor(2,
                context.getColor(R.color.colorPrimaryDark))
        var text = typedArray.getString(1)
        val textColor = typedArray.getColor(0,
                Color.BLACK)
        // Every read happens before recycle, because the TypedArray must not be used after it is
        // recycled.
        typedArray.recycle()

        // We should ensure that label and text are not null (i.e. attributes are set in layout xml)
        // If one of them is null then this view will not show anyway
        if (label != null && text != null) {
            setupViews(label, labelColor, text, textColor)
        }
    }

    /**
     * Creates and initializes the UI of this [ellevex.android.views.PairedTextLayout] with given attributes
     */
    private fun setupViews(label: String, labelColor: Int, text: String, textColor: Int) {
        Logger.logInfoTagged("initTextViews", "$label, $text")

        //Get layout context
        val context = context

        //get paddingEnd
        val rightPadding = context.resources.getDimension(de.tipico.games.R.dimen.paired_text_padding).toInt()

        // Create a label
        labelView = TextView(context).also {
            it.setTextAppearance(de.tipico.games.R.style.LabelStyle)
            it.setText(label)
            it.setTextColor(labelColor)
            // The same dimension is used as the label's end padding and the content's bottom
            // padding.
            it.setPadding(0, 0, rightPadding, 0)
        }

        // Create a content
        contentView = TextView(context).also {
            it.setTextAppearance(de.tipico.games.R.style.ContentStyle)
            it.setText(text)
            it.setTextColor(textColor)
            it.setPadding(0, 0, 0, rightPadding)
            it.setTextIsSelectable(true)
        }

        // Add them to the parent layout (which would be PairedTextLayout)
        addView(labelView)
        addView(contentView)
    }

    /**
     * Updates the visibility of [labelView] and [contentView], each depending on whether its text is empty.
     */
    private fun updateVisibility() {
        // Each view is hidden while its text is null or empty and shown otherwise.
        StatusBarUtils.setViewVisible(labelView, !labelView?.text.isNullOrEmpty())
        StatusBarUtils.setViewVisible(contentView, !contentView?.text.isNullOrEmpty())
    }

    /**
     * If number of children views is more than two, removes all extra views from the [android.view.ViewGroup]
     */
    fun removeExtraViews() {
        val childCount = this.childCount
        // Keeps the first two children, which are the label and content added in setupViews. For
        // example, with 5 children the 3 views from index 2 onward are removed.
        if (childCount > 2) removeViews(2, childCount - 2)
    }

    /**
     * Sets the label text for the layout
     */
    fun setLabel(label: String?) {
        labelView?.text = label
        updateVisibility()
    }

    /**
     * Sets the content text for the layout
     */
    fun setText(text: String?) {
        contentView?.text = text
        updateVisibility()
    }
}
