/*
 * Returns the key alias from KeyStoreProvider's singleton, throwing if it is null.
 */
package ellevex.android.di;

public final class KeyProvider {

    public static String provide() {
        String keyAlias = KeyStoreProvider.INSTANCE.getKeyAlias();
        dagger.internal.Preconditions.checkNotNullFromProvides(keyAlias);
        return keyAlias;
    }
}
