package ellevex.android.di;

import android.content.Context;

import ellevex.android.utils.PreferenceStore;

public final class NetworkUtilsProvider implements javax.inject.a {

    /**
     * Returns a PreferenceStore, not a network type, from AppModule's getNetworkUtils for context.
     */
    public static PreferenceStore provide(Context context) {
        PreferenceStore preferenceStore = AppModule.INSTANCE.getNetworkUtils(context);
        dagger.internal.c.d(preferenceStore);
        return preferenceStore;
    }
}
