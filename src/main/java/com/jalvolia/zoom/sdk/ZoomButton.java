/*
 * A button that restyles itself on every setEnabled call. It picks the text, background and border
 * colors from the override customization when one is set, otherwise from the current one.
 * identityCheckMode chooses between the ID scan colors and the guidance colors and their size
 * getters. setupButtonForIdentityCheck switches that mode on and reapplies the button's present
 * state.
 */
package com.jalvolia.zoom.sdk;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

public class ZoomButton extends AppCompatButton {
    /**
     * Both drawables are reloaded from resources on each setEnabled call, and only the one that
     * matches the state is styled and set.
     */
    public Drawable normalBackground;
    public Drawable disabledBackground;

    public int textColor;
    public int backgroundColor;
    public int borderColor;
    /**
     * width and height hold a border width and a corner radius in dp, not the view's size, and are
     * converted to pixels when applied.
     */
    public int width;
    public int height;
    /**
     * Starts false, so a button uses the guidance colors until setupButtonForIdentityCheck is
     * called.
     */
    public boolean identityCheckMode = false;
    public ZoomButton(Context context) {
        super(context);
    }

    public ZoomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZoomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setEnabled(boolean enabled) {
        final Context context = getContext();
        normalBackground = ContextCompat.getDrawable(context, R.drawable.zoom_button_background);
        disabledBackground = ContextCompat.getDrawable(context, R.drawable.zoom_button_disabled_background);
        final Drawable background = enabled ? normalBackground : disabledBackground;
        // identityCheckMode picks the ID scan customization over the guidance one. In both
        // branches the override customization is used when set, otherwise the current one.
        if (identityCheckMode) {
            textColor = enabled ? UiStyler.resolveColor(context, (ZoomSDK.hasOverrideCustomization() ? ZoomSDK.overrideCustomization : ZoomSDK.currentCustomization).idScanCustomization.buttonTextNormalColor) : UiStyler.resolveColor(context, (ZoomSDK.hasOverrideCustomization() ? ZoomSDK.overrideCustomization : ZoomSDK.currentCustomization).idScanCustomization.buttonTextDisabledColor);
            backgroundColor = enabled ? UiStyler.resolveColor(context, (ZoomSDK.hasOverrideCustomization() ? ZoomSDK.overrideCustomization : ZoomSDK.currentCustomization).idScanCustomization.buttonBackgroundNormalColor) : UiStyler.resolveColor(context, (ZoomSDK.hasOverrideCustomization() ? ZoomSDK.overrideCustomization : ZoomSDK.currentCustomization).idScanCustomization.buttonBackgroundDisabledColor);
            // The border color has no disabled variant; only the text and background colors depend
            // on enabled.
            borderColor = UiStyler.resolveColor(context, (ZoomSDK.hasOverrideCustomization() ? ZoomSDK.overrideCustomization : ZoomSDK.currentCustomization).idScanCustomization.buttonBorderColor);
            width = UiStyler.getButtonBorderWidth();
            height = UiStyler.getButtonCornerRadius();
        } else {
            textColor = enabled ? UiStyler.resolveColor(context, (ZoomSDK.hasOverrideCustomization() ? ZoomSDK.overrideCustomization : ZoomSDK.currentCustomization).guidanceCustomization.buttonTextNormalColor) : UiStyler.resolveColor(context, (ZoomSDK.hasOverrideCustomization() ? ZoomSDK.overrideCustomization : ZoomSDK.currentCustomization).guidanceCustomization.buttonTextDisabledColor);
            backgroundColor = enabled ? UiStyler.resolveColor(context, (ZoomSDK.hasOverrideCustomization() ? ZoomSDK.overrideCustomization : ZoomSDK.currentCustomization).guidanceCustomization.buttonBackgroundNormalColor) : UiStyler.resolveColor(context, (ZoomSDK.hasOverrideCustomization() ? ZoomSDK.overrideCustomization : ZoomSDK.currentCustomization).guidanceCustomization.buttonBackgroundDisabledColor);
            borderColor = UiStyler.resolveColor(context, (ZoomSDK.hasOverrideCustomization() ? ZoomSDK.overrideCustomization : ZoomSDK.currentCustomization).guidanceCustomization.buttonBorderColor);
            width = UiStyler.getGuidanceButtonBorderWidth();
            height = UiStyler.getGuidanceButtonCornerRadius();
        }

        setTextColor(textColor);

        UiStyler.applyButtonTintColor(context, this, background, backgroundColor);
        // Both values use the current customization's sizeRatio even when an override is set. The
        // stroke is rounded to whole pixels and the radius stays a float: if dpToPx gives 4 and
        // sizeRatio is 1.5, the stroke is round(6.0) = 6.
        UiStyler.applyButtonStrokeAndCornerRadius(context, this, background, borderColor, Math.round(DimensionUtils.dpToPx(width) * ZoomSDK.currentCustomization.frameCustomization.sizeRatio), DimensionUtils.dpToPx(height) * ZoomSDK.currentCustomization.frameCustomization.sizeRatio);
        setBackground(background);

        // The base flag changes only after restyling, so isEnabled still reports the old state
        // above this line.
        super.setEnabled(enabled);
    }

    public void setupButtonForIdentityCheck() {
        identityCheckMode = true;
        // Passing isEnabled keeps the present enabled state and only swaps in the ID scan styling.
        setEnabled(isEnabled());
    }
}
