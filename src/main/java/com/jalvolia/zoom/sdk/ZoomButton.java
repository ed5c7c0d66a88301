package com.jalvolia.zoom.sdk;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Button whose colors, border and corner radius are reapplied from the theme each time its enabled
 * state is set.
 */
public class ZoomButton extends AppCompatButton {
    public Drawable normalBackground;
    public Drawable disabledBackground;

    public int textColor;
    public int backgroundColor;
    public int borderColor;
    public int width;
    public int height;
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
        // Both backgrounds are fetched again on every call. Only the one matching the new state is
        // styled and set.
        final Context context = getContext();
        normalBackground = androidx.core.content.a.f(context, R.drawable.zoom_button_background);
        disabledBackground = androidx.core.content.a.f(context, R.drawable.zoom_button_disabled_background);
        final Drawable background = enabled ? normalBackground : disabledBackground;
        // identityCheckMode picks identityCheckTheme over guidanceTheme. In both branches the
        // custom theme is used when active, otherwise the default.
        if (identityCheckMode) {
            textColor = enabled ? UiStyler.resolveColor(context, (ZoomSDK.isCustomThemeActive() ? ZoomSDK.customTheme : ZoomSDK.defaultTheme).identityCheckTheme.buttonTextNormalColor) : UiStyler.resolveColor(context, (ZoomSDK.isCustomThemeActive() ? ZoomSDK.customTheme : ZoomSDK.defaultTheme).identityCheckTheme.buttonTextDisabledColor);
            backgroundColor = enabled ? UiStyler.resolveColor(context, (ZoomSDK.isCustomThemeActive() ? ZoomSDK.customTheme : ZoomSDK.defaultTheme).identityCheckTheme.buttonBackgroundNormalColor) : UiStyler.resolveColor(context, (ZoomSDK.isCustomThemeActive() ? ZoomSDK.customTheme : ZoomSDK.defaultTheme).identityCheckTheme.buttonBackgroundDisabledColor);
            borderColor = UiStyler.resolveColor(context, (ZoomSDK.isCustomThemeActive() ? ZoomSDK.customTheme : ZoomSDK.defaultTheme).identityCheckTheme.buttonBorderColor);
            // Despite their names, width holds the border width and height holds the corner
            // radius.
            width = UiStyler.getButtonBorderWidth();
            height = UiStyler.getButtonCornerRadius();
        } else {
            textColor = enabled ? UiStyler.resolveColor(context, (ZoomSDK.isCustomThemeActive() ? ZoomSDK.customTheme : ZoomSDK.defaultTheme).guidanceTheme.buttonTextNormalColor) : UiStyler.resolveColor(context, (ZoomSDK.isCustomThemeActive() ? ZoomSDK.customTheme : ZoomSDK.defaultTheme).guidanceTheme.buttonTextDisabledColor);
            backgroundColor = enabled ? UiStyler.resolveColor(context, (ZoomSDK.isCustomThemeActive() ? ZoomSDK.customTheme : ZoomSDK.defaultTheme).guidanceTheme.buttonBackgroundNormalColor) : UiStyler.resolveColor(context, (ZoomSDK.isCustomThemeActive() ? ZoomSDK.customTheme : ZoomSDK.defaultTheme).guidanceTheme.buttonBackgroundDisabledColor);
            borderColor = UiStyler.resolveColor(context, (ZoomSDK.isCustomThemeActive() ? ZoomSDK.customTheme : ZoomSDK.defaultTheme).guidanceTheme.buttonBorderColor);
            width = UiStyler.getScaledButtonBorderWidth();
            height = UiStyler.getGuidanceButtonCornerRadius();
        }

        setTextColor(textColor);

        UiStyler.applyButtonTintColor(context, this, background, backgroundColor);
        // The border width is rounded to a whole pixel and the radius stays a float. A scaled
        // width of 2.6 gives a stroke of 3.
        UiStyler.applyButtonStrokeAndCornerRadius(context, this, background, borderColor, Math.round(DimensionUtils.scale(width) * ZoomSDK.defaultTheme.absoluteSizing.sizeRatio), DimensionUtils.scale(height) * ZoomSDK.defaultTheme.absoluteSizing.sizeRatio);
        setBackground(background);

        // The enabled state is stored only after the styling is applied.
        super.setEnabled(enabled);
    }

    public void setupButtonForIdentityCheck() {
        identityCheckMode = true;
        // Re-applies styling for the current state, so the identity-check colors show at once
        // without changing whether the button is enabled.
        setEnabled(isEnabled());
    }
}
