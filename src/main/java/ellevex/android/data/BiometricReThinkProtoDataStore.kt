package ellevex.android.data

import androidx.datastore.core.DataStore
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

fun DataStore<BiometricPreferencesReThink>.getValueFlow(): Flow<BiometricPreferencesReThink> {
    return data
        .catch {
            // A read failure yields the default instance instead of ending the flow; other errors
            // rethrow.
            if (it is IOException) {
                emit(BiometricPreferencesReThink.getDefaultInstance())
            } else {
                throw it
            }
        }
}
