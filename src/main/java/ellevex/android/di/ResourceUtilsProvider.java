package ellevex.android.di;

import android.content.Context;

import ellevex.android.utils.PreferenceStore;

public final class ResourceUtilsProvider implements javax.inject.a {

    /**
     * Returns a PreferenceStore, not a resource type, from AppModule's getResourceUtils for
     * context.
     */
    public static PreferenceStore provide(Context context) {
        PreferenceStore preferenceStore = AppModule.INSTANCE.getResourceUtils(context);
        dagger.internal.c.d(preferenceStore);
        return preferenceStore;
    }
}
