/*
 * Declares the login state contract: queries answer through callbacks, some with an optional
 * dispatcher, while the store, clear and logout calls return nothing.
 */
package ellevex.android.manager.biometric

import kotlinx.coroutines.CoroutineDispatcher

interface AuthManager {
    fun setLoginAttempts(attempts: Int)
    /**
     * Unlike the other flag queries, this one and requestCredentials give the dispatcher no
     * default, so callers must pass one or null.
     */
    fun isPinEnabled(callback: (isEnabled: Boolean) -> Unit,
      scope: CoroutineDispatcher?)
    fun isRethinkEnvironment(callback: (isRethink: Boolean) -> Unit,
      scope: CoroutineDispatcher? = null)
    fun isBiometricEnabled(callback: (isEnabled: Boolean) -> Unit,
      scope: CoroutineDispatcher? = null)
    fun isCredentialsEmpty(callback: (isEmpty: Boolean) -> Unit,
      scope: CoroutineDispatcher? = null)
    fun requestUsername(callback: (username: String?) -> Unit)
    fun requestCredentials(callback: (credentials: Credentials) -> Unit,
      scope: CoroutineDispatcher?)
    fun storeUsername(username: String)
    fun storePassword(password: String)
    fun setRememberMe(rememberMe: Boolean)
    fun clearCredentials()
    fun logout()
}
