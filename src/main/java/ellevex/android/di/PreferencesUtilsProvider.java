package ellevex.android.di;

import android.content.Context;

import ellevex.android.utils.PreferenceStore;

public final class PreferencesUtilsProvider {

    /**
     * Returns a PreferenceStore from AppModule's provideFingerprintPrefs, with context passed through
     * unchanged.
     */
    public static PreferenceStore provide(Context context) {
        PreferenceStore preferenceStore = AppModule.PreferencesProvider.provideFingerprintPrefs(context);
        dagger.internal.Preconditions.checkNotNullFromProvides(preferenceStore);
        return preferenceStore;
    }
}
