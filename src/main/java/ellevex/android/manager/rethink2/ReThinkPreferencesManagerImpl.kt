/*
 * Bridges a ReThinkDataStore to the SettingsStore interface by running each read and write in a
 * new IO coroutine scope that the caller never holds. Setters launch the store write and return at
 * once, so callers get no signal when it completes. Readers collect the store's flow, hand the
 * first value to a callback and then cancel their own scope, which turns a stream into a one-shot
 * lookup. Flow errors go to the CrashReporter, and when that happens the callback is never
 * invoked.
 */
package ellevex.android.manager.rethink2

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import ellevex.android.core.manager.SettingsStore
import ellevex.android.data.ReThinkDataStore
import ellevex.android.manager.crashlytics.CrashReporter

class ReThinkPreferencesManagerImpl(
    private val reThinkDataStore: ReThinkDataStore,
    private val crashlyticsManager: CrashReporter
) : SettingsStore {

    /**
     * Both writes run in one coroutine, in order, so the environment flag is set to true before
     * the username is stored.
     */
    override fun setUsername(username: String) {
        CoroutineScope(Dispatchers.IO).launch {
            reThinkDataStore.setRethinkEnvironment(true)
            reThinkDataStore.setUsername(username)
        }
    }

    override fun isEmarSysActive(isEmarSys: (Boolean) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            reThinkDataStore.isEmarsysActive()
                .catch { e: Throwable -> crashlyticsManager.logException(e) }
                .collect {
                    isEmarSys.invoke(it)
                    // cancel() here targets the launch scope, so collection stops after the first
                    // emitted value; without it the callback would fire again on every later
                    // change.
                    cancel()
                }
        }
    }

    override fun isAdjustActive(isAdjust: (Boolean) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            reThinkDataStore.isAdjustActive()
                .catch { e: Throwable -> crashlyticsManager.logException(e) }
                .collect {
                    isAdjust.invoke(it)
                    cancel()
                }
        }
    }

    /**
     * Works like the other is...Active readers, but it is not an override of SettingsStore.
     */
    fun isOneSignalActive(isOneSignal: (Boolean) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            reThinkDataStore.isOneSignalActive()
                .catch { e: Throwable -> crashlyticsManager.logException(e) }
                .collect {
                    isOneSignal.invoke(it)
                    cancel()
                }
        }
    }

    override fun setEmarSysActive(active: Boolean) {
        CoroutineScope(Dispatchers.IO).launch {
            reThinkDataStore.setEmarSysActive(active)
        }
    }

    override fun setAdjustActive(active: Boolean) {
        CoroutineScope(Dispatchers.IO).launch {
            reThinkDataStore.setAdjustActive(active)
        }
    }

    override fun setOneSignalActive(active: Boolean) {
        CoroutineScope(Dispatchers.IO).launch {
            reThinkDataStore.setOneSignalActive(active)
        }
    }

    override fun isRethinkEnvironment(isRethink: (Boolean) -> Unit, dispatcher: CoroutineDispatcher?) {
        CoroutineScope(Dispatchers.IO).launch {
            reThinkDataStore.isRethinkEnvironment()
                .catch { e: Throwable -> crashlyticsManager.logException(e) }
                .collect {
                    // When a dispatcher is given, the callback is switched onto it; when it is
                    // null, the callback runs on an IO thread.
                    if (dispatcher != null) {
                        withContext(dispatcher) {
                            isRethink.invoke(it)
                        }
                    } else {
                        isRethink.invoke(it)
                    }
                    cancel()
                }
        }
    }

    override fun getUsername(usernameData: (String) -> Unit, dispatcher: CoroutineDispatcher?) {
        CoroutineScope(Dispatchers.IO).launch {
            reThinkDataStore.getUsername()
                .catch { e: Throwable -> crashlyticsManager.logException(e) }
                .collect {
                    if (dispatcher != null) {
                        withContext(dispatcher) {
                            usernameData.invoke(it)
                        }
                    } else {
                        usernameData.invoke(it)
                    }
                    // Cancelling only after the callback has run lets it finish, even inside
                    // withContext, before the scope is torn down.
                    cancel()
                }
        }
    }

    override fun setRethinkEnvironment(active: Boolean) {
        CoroutineScope(Dispatchers.IO).launch {
            reThinkDataStore.setRethinkEnvironment(active)
        }
    }
}
