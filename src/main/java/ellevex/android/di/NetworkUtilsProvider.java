package ellevex.android.di;

import android.content.Context;

import ellevex.android.utils.PreferenceStore;

public final class NetworkUtilsProvider {

    /**
     * Returns a PreferenceStore, not a network type, from AppModule's provideDefaultPrefs for context.
     */
    public static PreferenceStore provide(Context context) {
        PreferenceStore preferenceStore = AppModule.PreferencesProvider.provideDefaultPrefs(context);
        dagger.internal.Preconditions.checkNotNullFromProvides(preferenceStore);
        return preferenceStore;
    }
}
