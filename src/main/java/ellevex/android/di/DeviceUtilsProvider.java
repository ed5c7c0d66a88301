package ellevex.android.di;

import android.content.Context;

import ellevex.android.utils.PreferenceStore;

public final class DeviceUtilsProvider implements javax.inject.a {

    /**
     * Returns a PreferenceStore, not a device type, from AppModule's getDeviceUtils for context.
     */
    public static PreferenceStore provide(Context context) {
        PreferenceStore preferenceStore = AppModule.INSTANCE.getDeviceUtils(context);
        dagger.internal.c.d(preferenceStore);
        return preferenceStore;
    }
}
