package ellevex.android.di;

import android.content.Context;

import ellevex.android.utils.PreferenceStore;

public final class ResourceUtilsProvider {

    /**
     * Returns a PreferenceStore, not a resource type, from AppModule's provideRateDialogPrefs for
     * context.
     */
    public static PreferenceStore provide(Context context) {
        PreferenceStore preferenceStore = AppModule.PreferencesProvider.provideRateDialogPrefs(context);
        dagger.internal.Preconditions.checkNotNullFromProvides(preferenceStore);
        return preferenceStore;
    }
}
