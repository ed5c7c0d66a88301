package ellevex.android.di;

import ellevex.android.utils.CallbackFlagSink;

public final class CoreUtilsProvider {

    /**
     * Returns AppModule's provideUtils value. It takes no arguments and is static.
     */
    public static CallbackFlagSink provide() {
        CallbackFlagSink callbackFlagSink = AppModule.PreferencesProvider.provideUtils();
        dagger.internal.Preconditions.checkNotNullFromProvides(callbackFlagSink);
        return callbackFlagSink;
    }
}
