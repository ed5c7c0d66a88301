/*
 * Declares suspend accessors for an environment flag, a username and three service switches; each
 * reader returns a Flow and each setter stores one value.
 */
package ellevex.android.data

import kotlinx.coroutines.flow.Flow

interface ReThinkDataStore {
    suspend fun isOneSignalActive(): Flow<Boolean>
    suspend fun isRethinkEnvironment(): Flow<Boolean>
    /**
     * Writes the flag that isRethinkEnvironment reports.
     */
    suspend fun setRethinkEnvironment(productionEnabled: Boolean)
    suspend fun setUsername(username: String)
    suspend fun getUsername(): Flow<String>
    suspend fun isAdjustActive(): Flow<Boolean>
    suspend fun setAdjustActive(boolean: Boolean)
    suspend fun isEmarsysActive(): Flow<Boolean>
    suspend fun setEmarSysActive(boolean: Boolean)
    suspend fun setOneSignalActive(boolean: Boolean)
}
