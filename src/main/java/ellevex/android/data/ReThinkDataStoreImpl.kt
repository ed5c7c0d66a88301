/*
 * Implements ReThinkDataStore on top of a preferences DataStore built from the application
 * context. Readers turn a preference key and a fallback value into a Flow through getValueFlow,
 * while setters write the same keys inside DataStore edit calls. isAdjustActive and
 * isEmarsysActive read no key and return constantValueFlow(true). The keys sit in the companion
 * object so tests can use them.
 */
package ellevex.android.data

import android.content.Context
import androidx.annotation.VisibleForTesting
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow

class ReThinkDataStoreImpl(private val appContext: Context) : ReThinkDataStore {

    /**
     * Built once at construction and shared by all readers and setters in this class.
     */
    private val dataStore = appContext.createDataStore()

    override suspend fun isRethinkEnvironment(): Flow<Boolean> =
        dataStore.getValueFlow(rethinkEnvironmentKey, false)

    override suspend fun setRethinkEnvironment(productionEnabled: Boolean) {
        // edit runs the change as one atomic read-modify-write and suspends until it is written to
        // disk.
        dataStore.edit {
            it[rethinkEnvironmentKey] = productionEnabled
        }
    }

    override suspend fun isOneSignalActive(): Flow<Boolean> {
        // The fallback comes from defaultOneSignalActive, so it is true.
        return dataStore.getValueFlow(oneSignalActiveKey, defaultOneSignalActive())
    }

    override suspend fun getUsername(): Flow<String> {
        return dataStore.getValueFlow(usernameKey, "")
    }

    override suspend fun setOneSignalActive(boolean: Boolean) {
        dataStore.edit {
            it[oneSignalActiveKey] = boolean
        }
    }

    override suspend fun isAdjustActive(): Flow<Boolean> = dataStore.constantValueFlow(true)

    override suspend fun setUsername(username: String) {
        dataStore.edit {
            it[usernameKey] = username
        }
    }

    override suspend fun setAdjustActive(boolean: Boolean) {
        dataStore.edit {
            it[adjustActiveKey] = boolean
        }
    }

    override suspend fun isEmarsysActive(): Flow<Boolean> = dataStore.constantValueFlow(true)

    override suspend fun setEmarSysActive(boolean: Boolean) {
        dataStore.edit {
            it[emarsysActiveKey] = boolean
        }
    }

    private fun defaultOneSignalActive(): Boolean {
        return true
    }

    /**
     * The strings are the stored key names; renaming one leaves values saved under the old name
     * unread.
     */
    companion object {

        @VisibleForTesting
        val rethinkEnvironmentKey =
            booleanPreferencesKey("rethink_environment")

        @VisibleForTesting
        val usernameKey =
            stringPreferencesKey("username")

        @VisibleForTesting
        val adjustActiveKey =
            booleanPreferencesKey("adjust_active")

        @VisibleForTesting
        val oneSignalActiveKey =
            booleanPreferencesKey("one_signal_active")

        @VisibleForTesting
        val emarsysActiveKey =
            booleanPreferencesKey("emarsys_active")
    }
}
