package ellevex.android.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.preferencesDataStoreFile
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

/**
 * The Preferences DataStore behind ReThinkDataStoreImpl. One instance a file: ReThinkDataStoreImpl
 * is built once, by the component.
 */
fun Context.createDataStore(): DataStore<Preferences> =
    PreferenceDataStoreFactory.create(produceFile = { preferencesDataStoreFile("rethink_preferences") })

/**
 * The value stored under key, or defaultValue while it is unset; a read failure reads as unset.
 */
fun <T> DataStore<Preferences>.getValueFlow(key: Preferences.Key<T>, defaultValue: T): Flow<T> =
    data.catch {
        if (it is IOException) {
            emit(emptyPreferences())
        } else {
            throw it
        }
    }.map { it[key] ?: defaultValue }

/**
 * A flow of the one given value, whatever the store holds.
 */
fun DataStore<Preferences>.constantValueFlow(value: Boolean): Flow<Boolean> = flowOf(value)
