/*
 * Builds a secondary button that has a transparent background tint and a text colour depending on
 * state. The colours are read from ThemeColors once, in the constructor, so later changes to
 * ThemeColors.colors don't reach buttons that already exist.
 */
package de.valvidex.core.ui.component;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.view.ViewCompat;

import de.valvidex.core.ui.ThemeColors;

/**
 * The screens' second button: no fill, text in the theme's colour, grey while disabled.
 */
public class IDnowGhostButton extends AppCompatButton {

    public IDnowGhostButton(Context context) {
        this(context, null);
    }

    public IDnowGhostButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(Color.TRANSPARENT));
        // A state list takes the first row that matches: {-state_enabled} catches a disabled
        // button, and the empty row matches every other state, so it must stay last.
        setTextColor(new ColorStateList(
                new int[][]{{-android.R.attr.state_enabled}, {}},
                new int[]{ThemeColors.getColor(ThemeColors.ThemeColor.BUTTON_GREY),
                        ThemeColors.getColor(ThemeColors.ThemeColor.PRIMARY)}));
    }
}
