package ellevex.android.di;

import android.content.Context;

import ellevex.android.utils.PreferenceStore;

public final class StorageUtilsProvider {

    /**
     * Returns a PreferenceStore from AppModule's provideUpdatePrefs, with context passed through
     * unchanged.
     */
    public static PreferenceStore provide(Context context) {
        PreferenceStore preferenceStore = AppModule.PreferencesProvider.provideUpdatePrefs(context);
        dagger.internal.Preconditions.checkNotNullFromProvides(preferenceStore);
        return preferenceStore;
    }
}
