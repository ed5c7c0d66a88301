package ellevex.android.di;

import android.content.Context;

import ellevex.android.utils.PreferenceStore;

public final class AppUtilsProvider {

    /**
     * Returns AppModule's provideFirebasePrefs value, typed PreferenceStore, with context passed through
     * unchanged.
     */
    public static PreferenceStore provide(Context context) {
        PreferenceStore preferenceStore = AppModule.PreferencesProvider.provideFirebasePrefs(context);
        dagger.internal.Preconditions.checkNotNullFromProvides(preferenceStore);
        return preferenceStore;
    }
}
