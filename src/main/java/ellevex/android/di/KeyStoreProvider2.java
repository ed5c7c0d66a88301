/*
 * Hands out the KeyStore held by KeyStoreProvider's singleton, throwing NullPointerException when
 * it is null.
 */
package ellevex.android.di;

import java.security.KeyStore;

public final class KeyStoreProvider2 {

    public static KeyStore provide() {
        KeyStore keyStore = KeyStoreProvider.INSTANCE.getKeyStore();
        dagger.internal.Preconditions.checkNotNullFromProvides(keyStore);
        return keyStore;
    }
}
