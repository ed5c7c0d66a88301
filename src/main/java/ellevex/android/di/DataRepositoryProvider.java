/*
 * Builds the BiometricPreferencesSerializer from DataModule using the given CipherStreamer,
 * throwing NullPointerException if the module returns null.
 */
package ellevex.android.di;

import ellevex.android.data.BiometricPreferencesSerializer;
import ellevex.android.security.CipherStreamer;

public final class DataRepositoryProvider {

    public static BiometricPreferencesSerializer provide(CipherStreamer cipherStreamer) {
        BiometricPreferencesSerializer serializer = DataModule.DataProvider.provideSerializer(cipherStreamer);
        dagger.internal.Preconditions.checkNotNullFromProvides(serializer);
        return serializer;
    }
}
