package ellevex.android.di;

import android.content.Context;

import ellevex.android.utils.PreferenceStore;

public final class DeviceUtilsProvider {

    /**
     * Returns a PreferenceStore, not a device type, from AppModule's provideQuickLoginPrefs for context.
     */
    public static PreferenceStore provide(Context context) {
        PreferenceStore preferenceStore = AppModule.PreferencesProvider.provideQuickLoginPrefs(context);
        dagger.internal.Preconditions.checkNotNullFromProvides(preferenceStore);
        return preferenceStore;
    }
}
