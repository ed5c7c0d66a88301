/*
 * Bridges biometric and rethink preference stores to callback-style callers. Each read launches a
 * fresh coroutine on the main dispatcher, takes the first value the store flow emits, hands it to
 * a callback and then cancels that coroutine's own scope. Writes to the attempt count and the
 * remember-me flag are gated by first reading the rethink environment flag, which storeUsername
 * and storePassword set to true before saving their value. Flow errors go to the crash reporter,
 * and in that case the callback is never invoked.
 */
package ellevex.android.manager.biometric

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ellevex.android.data.BiometricDataStore
import ellevex.android.data.ReThinkDataStore
import ellevex.android.manager.crashlytics.CrashReporter
import ellevex.android.manager.rethink.ReThinkJsBridge
import ellevex.android.utils.AppSettings

class BiometricReThinkPreferencesManagerImpl(
    private val biometricDataStore: BiometricDataStore,
    private val reThinkDataStore: ReThinkDataStore,
    private val crashlyticsManager: CrashReporter,
    private val reThinkJSEmitter: ReThinkJsBridge,
    private val appSettings: AppSettings
) : AuthManager {

    /**
     * When a dispatcher is given, the callback runs on it via withContext; otherwise it runs on
     * the main dispatcher the coroutine was launched on.
     */
    override fun isBiometricEnabled(isEnabled: (Boolean) -> Unit, context: CoroutineDispatcher?) {
        CoroutineScope(Dispatchers.Main).launch {
            biometricDataStore.isBiometricEnabled()
                .catch { crashlyticsManager.logException(it) }
                .collect {
                    context?.let { dispatcher ->
                        withContext(dispatcher) { isEnabled(it) }
                    } ?: run {
                        isEnabled(it)
                    }
                    // Only the first emitted value is delivered
                    this.cancel()
                }
        }
    }

    override fun storeUsername(username: String) {
        CoroutineScope(Dispatchers.Main).launch {
            // Both writes run in one coroutine, so the environment flag is written before the
            // username, and from then on the gated setters read true.
            reThinkDataStore.setRethinkEnvironment(productionEnabled = true)
            biometricDataStore.setUsername(username)
        }
    }

    override fun setLoginAttempts(tries: Int) {
        // The count is written only when the stored flag reads true; otherwise the call is dropped
        // without any callback or error.
        isRethinkEnvironment({
            if (it) {
                CoroutineScope(Dispatchers.Main).launch {
                    biometricDataStore.setBiometricTries(tries)
                }
            }
        })
    }

    /**
     * Counts one more offer of the enable sheet (ReThinkJsBridge.biometricLoginEnable calls it when it
     * shows the sheet); from the third on, isPinEnabled reports false and the sheet is no longer offered.
     */
    override fun clearCredentials() {
        isRethinkEnvironment({
            if (it) {
                CoroutineScope(Dispatchers.Main).launch {
                    biometricDataStore.increaseBiometricTries(1)
                }
            }
        })
    }

    override fun requestUsername(usernameCredential: (String?) -> Unit) {
        CoroutineScope(Dispatchers.Main).launch {
            biometricDataStore.getUsernameCredentials()
                .catch { crashlyticsManager.logException(it) }
                .collect {
                    usernameCredential(it)
                    this.cancel()
                }
        }
    }

    /**
     * Resetting to 0 makes isPinEnabled report true again. Like setLoginAttempts, this does
     * nothing outside the rethink environment.
     */
    override fun logout() {
        setLoginAttempts(0)
    }

    override fun setRememberMe(rememberMe: Boolean) {
        isRethinkEnvironment({
            if (it) {
                CoroutineScope(Dispatchers.Main).launch {
                    // The flag write and the credential read below are launched as separate
                    // coroutines, so the bridge may get credentials read before or after the new
                    // flag is stored.
                    biometricDataStore.setBiometricEnabled(rememberMe)
                }
                // The second argument is true only when both username and password are non-empty,
                // and the bridge call runs on the IO dispatcher.
                isCredentialsEmpty({
                    reThinkJSEmitter.jsRethinkSetNativeAppConfigs(
                        rememberMe,
                        !it,
                        appSettings.isIdnowAutoSupport
                    )
                }, Dispatchers.IO)
            }
        })
    }

    override fun isPinEnabled(isAllowed: (Boolean) -> Unit, context: CoroutineDispatcher?) {
        getBiometricTries({
            // The limit is exclusive: a stored count of 2 gives true, while 3 or more gives false.
            isAllowed(it < 3)
        }, context)
    }

    /**
     * Reports true when either the username or the password has length zero, so one saved field
     * alone still counts as empty.
     */
    override fun isCredentialsEmpty(isEmpty: (Boolean) -> Unit, context: CoroutineDispatcher?) {
        requestCredentials({ currentCredentials ->
            isEmpty(currentCredentials.username.isEmpty() || currentCredentials.password.isEmpty())
        }, context)
    }

    /**
     * Follows the same first-value pattern as the other readers but is not an AuthManager
     * override; within this class only isPinEnabled uses it.
     */
    fun getBiometricTries(triesNumber: (Int) -> Unit, context: CoroutineDispatcher?) {
        CoroutineScope(Dispatchers.Main).launch {
            biometricDataStore.getBiometricTries()
                .catch { crashlyticsManager.logException(it) }
                .collect {
                    context?.let { dispatcher ->
                        withContext(dispatcher) { triesNumber(it) }
                    } ?: run {
                        triesNumber(it)
                    }
                    // Cancelling here stops collection after the first count, so later changes to
                    // the stored tries are not reported to this callback.
                    this.cancel()
                }
        }
    }

    override fun requestCredentials(
        credentials: (Credentials) -> Unit,
        context: CoroutineDispatcher?
    ) {
        CoroutineScope(Dispatchers.Main).launch {
            biometricDataStore.getCredentials()
                .catch { crashlyticsManager.logException(it) }
                .collect {
                    context?.let { dispatcher ->
                        withContext(dispatcher) { credentials(it) }
                    } ?: run {
                        credentials(it)
                    }
                    this.cancel()
                }
        }
    }

    override fun storePassword(password: String) {
        CoroutineScope(Dispatchers.Main).launch {
            // Sets the rethink environment flag to true, just as storeUsername does.
            reThinkDataStore.setRethinkEnvironment(productionEnabled = true)
            biometricDataStore.setPassword(password)
        }
    }

    /**
     * Serves as the gate for setLoginAttempts, clearCredentials and setRememberMe, each of which
     * passes no dispatcher argument.
     */
    override fun isRethinkEnvironment(isRethink: (Boolean) -> Unit, context: CoroutineDispatcher?) {
        CoroutineScope(Dispatchers.Main).launch {
            reThinkDataStore.isRethinkEnvironment()
                .catch { crashlyticsManager.logException(it) }
                .collect {
                    context?.let { dispatcher ->
                        withContext(dispatcher) { isRethink(it) }
                    } ?: run {
                        isRethink(it)
                    }
                    this.cancel()
                }
        }
    }
}
