package ellevex.android.di;

import ellevex.android.data.BiometricPreferencesSerializer;
import ellevex.android.security.CipherStreamer;

public final class DataRepositoryProvider implements javax.inject.a {

    /**
     * Returns DataModule's serializer built over cipherStreamer. The same instance is handed back
     * to the caller.
     */
    public static BiometricPreferencesSerializer provide(CipherStreamer cipherStreamer) {
        BiometricPreferencesSerializer serializer = DataModule.INSTANCE.serializer(cipherStreamer);
        dagger.internal.c.d(serializer);
        return serializer;
    }
}
