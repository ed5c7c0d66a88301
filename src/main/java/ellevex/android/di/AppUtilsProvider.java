package ellevex.android.di;

import android.content.Context;

import ellevex.android.utils.PreferenceStore;

public final class AppUtilsProvider implements javax.inject.a {

    /**
     * Returns AppModule's getAppUtils value, typed PreferenceStore, with context passed through
     * unchanged.
     */
    public static PreferenceStore provide(Context context) {
        PreferenceStore preferenceStore = AppModule.INSTANCE.getAppUtils(context);
        dagger.internal.c.d(preferenceStore);
        return preferenceStore;
    }
}
