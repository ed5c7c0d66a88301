package ellevex.android.di;

import ellevex.android.utils.CallbackFlagSink;

public final class CoreUtilsProvider implements javax.inject.a {

    /**
     * Returns AppModule's getCoreUtils value. It takes no arguments and is static.
     */
    public static CallbackFlagSink provide() {
        CallbackFlagSink callbackFlagSink = AppModule.INSTANCE.getCoreUtils();
        dagger.internal.c.d(callbackFlagSink);
        return callbackFlagSink;
    }
}
