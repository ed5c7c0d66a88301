/*
 * Returns the provider name held by KeyStoreProvider's singleton, throwing if it is null.
 */
package ellevex.android.di;

public final class IvProvider {

    public static String provide() {
        String providerName = KeyStoreProvider.INSTANCE.getProviderName();
        dagger.internal.Preconditions.checkNotNullFromProvides(providerName);
        return providerName;
    }
}
