package ellevex.android.di;

import android.content.Context;

import ellevex.android.utils.PreferenceStore;

public final class PreferencesUtilsProvider implements javax.inject.a {

    /**
     * Returns a PreferenceStore from AppModule's getPreferencesUtils, with context passed through
     * unchanged.
     */
    public static PreferenceStore provide(Context context) {
        PreferenceStore preferenceStore = AppModule.INSTANCE.getPreferencesUtils(context);
        dagger.internal.c.d(preferenceStore);
        return preferenceStore;
    }
}
