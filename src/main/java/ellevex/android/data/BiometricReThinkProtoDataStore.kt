/*
 * Gives a LoginSettings DataStore a data flow that emits the default instance instead of failing
 * when reading throws an IOException.
 */
package ellevex.android.data

import androidx.datastore.core.DataStore
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

fun DataStore<LoginSettings>.getValueFlow(): Flow<LoginSettings> {
    return data
        .catch {
            if (it is IOException) {
                emit(LoginSettings.getDefaultInstance())
            } else {
                throw it
            }
        }
}
