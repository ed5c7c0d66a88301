/*
 * Declares the suspend API for biometric login settings: an enabled flag, a username and password
 * pair, and a tries counter, each written by a setter and observed through a Flow getter.
 */
package ellevex.android.data

import kotlinx.coroutines.flow.Flow
import ellevex.android.manager.biometric.Credentials

interface BiometricDataStore {
    suspend fun setBiometricEnabled(value: Boolean)
    suspend fun setUsername(username: String)
    suspend fun setBiometricTries(value: Int)
    suspend fun getBiometricTries(): Flow<Int>
    suspend fun getCredentials(): Flow<Credentials>
    suspend fun setPassword(password: String)
    suspend fun isBiometricEnabled(): Flow<Boolean>
    suspend fun getUsernameCredentials(): Flow<String>
    suspend fun increaseBiometricTries(value: Int)
}
