package ellevex.android.manager.biometric

import kotlinx.coroutines.e0

/**
 * Results arrive through callbacks rather than return values. Scope defaults to null except on
 * isPinEnabled and requestCredentials, where it must be passed.
 */
interface AuthManager {
    fun setLoginAttempts(attempts: Int)
    fun isPinEnabled(callback: (isEnabled: Boolean) -> Unit,
      scope: e0?)
    fun isRethinkEnvironment(callback: (isRethink: Boolean) -> Unit,
      scope: e0? = null)
    fun isBiometricEnabled(callback: (isEnabled: Boolean) -> Unit,
      scope: e0? = null)
    fun isCredentialsEmpty(callback: (isEmpty: Boolean) -> Unit,
      scope: e0? = null)
    fun requestUsername(callback: (username: String?) -> Unit)
    fun requestCredentials(callback: (credentials: Credentials) -> Unit,
      scope: e0?)
    fun storeUsername(username: String?)
    fun storePassword(password: String?)
    fun setRememberMe(rememberMe: Boolean)
    fun clearCredentials()
    fun logout()
}
