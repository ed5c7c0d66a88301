/*
 * Stores on/off flags for Emarsys, OneSignal, Adjust and the Rethink environment, plus a username.
 * Setters take values directly, while reads deliver their results through callbacks, some of which
 * also take an optional CoroutineDispatcher.
 */
package ellevex.android.core.manager

import kotlinx.coroutines.CoroutineDispatcher

/**
 * Interface for settings storage operations.
 */
interface SettingsStore {
    fun setEmarSysActive(active: Boolean)
    fun setOneSignalActive(active: Boolean)
    fun setAdjustActive(active: Boolean)
    fun setRethinkEnvironment(environment: Boolean)
    fun setUsername(username: String)

    fun isEmarSysActive(callback: (Boolean) -> Unit)
    fun isAdjustActive(callback: (Boolean) -> Unit)
    fun isRethinkEnvironment(callback: (Boolean) -> Unit, scope: CoroutineDispatcher? = null)
    fun getUsername(callback: (String) -> Unit, scope: CoroutineDispatcher?)
}
