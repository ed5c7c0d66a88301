package de.valvidex.core.ui;

import android.app.Activity;
import android.graphics.Color;

import java.util.EnumMap;
import java.util.Map;

/**
 * The colours of the SDK's screens by role. Each role starts with its default; the window of a
 * screen that applies the theme takes the dark primary colour for its status bar.
 */
public final class ThemeColors {

    public enum ThemeColor {
        PRIMARY(0xFF2F6BDE),
        PRIMARY_DARK(0xFF1E4FA8),
        PRIMARY_HEADER(0xFF2F6BDE),
        PRIMARY_BUTTON(0xFF2F6BDE),
        PRIMARY_BUTTON_PRESSED(0xFF1E4FA8),
        PRIMARY_ILLUSTRATIONS(0xFF2F6BDE),
        BUTTON_DISABLED(0xFFBDBDBD),
        BUTTON_GREY(0xFF9E9E9E),
        CONFIRMATION(0xFF2E7D32),
        GRAY_1(0xFF757575),
        GRAY_2(0xFFE0E0E0),
        TEXT(0xFF212121),
        WHITE(Color.WHITE),
        BLACK(Color.BLACK),
        OUTLINE_FRAMES(Color.WHITE),
        IDCARD_BORDER_NORMAL(Color.WHITE);

        public final int defaultColor;

        ThemeColor(int defaultColor) {
            this.defaultColor = defaultColor;
        }
    }

    public static final Map<ThemeColor, Integer> colors = new EnumMap<>(ThemeColor.class);

    private ThemeColors() {
    }

    public static int getColor(ThemeColor role) {
        Integer color = colors.get(role);
        return color == null ? role.defaultColor : color;
    }

    public static int resolveColor(ThemeColor role) {
        return getColor(role);
    }

    public static int colorOf(ThemeColor role) {
        return getColor(role);
    }

    public static void apply(Activity activity) {
        activity.getWindow().setStatusBarColor(getColor(ThemeColor.PRIMARY_DARK));
    }

    public static void applyTheme(Activity activity) {
        apply(activity);
    }
}
