package ellevex.android.di;

import android.content.Context;

import ellevex.android.utils.PreferenceStore;

public final class StorageUtilsProvider implements javax.inject.a {

    /**
     * Returns a PreferenceStore from AppModule's getStorageUtils, with context passed through
     * unchanged.
     */
    public static PreferenceStore provide(Context context) {
        PreferenceStore preferenceStore = AppModule.INSTANCE.getStorageUtils(context);
        dagger.internal.c.d(preferenceStore);
        return preferenceStore;
    }
}
