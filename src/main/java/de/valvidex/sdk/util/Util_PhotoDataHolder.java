package de.valvidex.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds the ident's choices (the country of the document) in the app's preferences, so they
 * outlive the screen that made them.
 */
public class Util_PhotoDataHolder {
    private static final String PREFERENCES = "idnow_photo_data";
    private static final String SELECTED_COUNTRY = "selectedCountry";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static void setSelectedCountry(String country, Context context) {
        preferences(context).edit().putString(SELECTED_COUNTRY, country).apply();
    }

    public static String getSelectedCountry(Context context) {
        return preferences(context).getString(SELECTED_COUNTRY, null);
    }
}
