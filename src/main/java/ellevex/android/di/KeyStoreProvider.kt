/*
 * Opens the key store under a fixed provider name and gives callers a fixed key alias.
 */
package ellevex.android.di

import ellevex.android.stubs.AndroidKeyStoreStandIn
import java.security.KeyStore

object KeyStoreProvider {
    fun getKeyAlias() = "SimpleDataKey"
    fun getProviderName() = "AndroidKeyStore"

    fun getKeyStore(): KeyStore {
        AndroidKeyStoreStandIn.installIfMissing()
        return KeyStore.getInstance(getProviderName()).apply {
            // load(null) initializes the store; other calls on an unloaded KeyStore throw.
            load(null)
        }
    }
}
