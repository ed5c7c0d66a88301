package de.valvidex.core.store;

import android.content.Context;
import android.graphics.Typeface;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The ident's fonts by type ("regular", "medium", ...): a font that the ident's resources brought
 * is kept in the app's files as font_<type>.ttf and loaded once.
 */
public final class FontStore {

    public static final Map<String, Typeface> typefaces = new ConcurrentHashMap<>();

    private FontStore() {
    }

    public static File fontFile(Context context, String fontType) {
        return new File(context.getFilesDir(), "font_" + fontType + ".ttf");
    }

    /**
     * Null when the ident brought no such font; the view then keeps its own.
     */
    public static Typeface getTypeface(Context context, String fontType) {
        Typeface typeface = typefaces.get(fontType);
        if (typeface == null) {
            File file = fontFile(context, fontType);
            if (file.isFile()) {
                typeface = Typeface.createFromFile(file);
                typefaces.put(fontType, typeface);
            }
        }
        return typeface;
    }

    public static void clear() {
        typefaces.clear();
    }
}
