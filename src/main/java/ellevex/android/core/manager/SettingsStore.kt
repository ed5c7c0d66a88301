package ellevex.android.core.manager

import kotlinx.coroutines.e0

/**
 * Interface for settings storage operations.
 */
interface SettingsStore {
    fun setEmarSysActive(active: Boolean)
    fun setOneSignalActive(active: Boolean)
    fun setAdjustActive(active: Boolean)
    fun setRethinkEnvironment(environment: Boolean)
    fun setUsername(username: String)

    /**
     * Reads report through callbacks, so the result may arrive after the call returns.
     */
    fun isEmarSysActive(callback: (Boolean) -> Unit)
    fun isAdjustActive(callback: (Boolean) -> Unit)
    /**
     * The delivered value may be null.
     */
    fun isRethinkEnvironment(callback: (Boolean?) -> Unit, scope: e0? = null)
    fun getUsername(callback: (String?) -> Unit, scope: e0?)
}
