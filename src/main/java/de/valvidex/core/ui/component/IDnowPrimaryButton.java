/*
 * Builds a main button whose background tint follows its state and whose text colour is fixed.
 * Both colours are taken from ThemeColors when the button is constructed, so a colour changed
 * afterwards shows only on buttons created later.
 */
package de.valvidex.core.ui.component;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.view.ViewCompat;

import de.valvidex.core.ui.ThemeColors;

/**
 * The screens' main button: filled with the theme's button colour, darker while pressed and grey
 * while disabled, with white text.
 */
public class IDnowPrimaryButton extends AppCompatButton {

    public IDnowPrimaryButton(Context context) {
        this(context, null);
    }

    public IDnowPrimaryButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The rows are checked in order: a disabled button that is pressed still matches the first
        // row and stays grey, and the empty row last catches every enabled, unpressed state.
        ViewCompat.setBackgroundTintList(this, new ColorStateList(
                new int[][]{{-android.R.attr.state_enabled}, {android.R.attr.state_pressed}, {}},
                new int[]{ThemeColors.getColor(ThemeColors.ThemeColor.BUTTON_DISABLED),
                        ThemeColors.getColor(ThemeColors.ThemeColor.PRIMARY_BUTTON_PRESSED),
                        ThemeColors.getColor(ThemeColors.ThemeColor.PRIMARY_BUTTON)}));
        // A single colour is used for the text, so it stays white when the button is disabled too.
        setTextColor(ThemeColors.getColor(ThemeColors.ThemeColor.WHITE));
    }
}
