/*
 * Keeps biometric login settings in a DataStore of LoginSettings. Setters funnel into
 * setReThinkPreferences, which copies the current proto, overwrites only the given fields and
 * writes the result inside updateData. Getters wrap the flow from dataStore.getValueFlow() in
 * small Flow classes whose collectors map each LoginSettings emission to one field. Nothing is
 * read until a caller collects, and each collect call collects the upstream again.
 */
package ellevex.android.data

import android.content.Context
import androidx.datastore.core.DataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import ellevex.android.manager.biometric.Credentials

class BiometricReThinkProtoDataStoreImpl(
    private val dataStore: DataStore<LoginSettings>,
    appContext: Context,
) : BiometricDataStore {

    override suspend fun setBiometricEnabled(value: Boolean) {
        setReThinkPreferences(biometricEnabled = value)
    }

    override suspend fun setUsername(username: String) {
        setReThinkPreferences(username = username)
    }

    override suspend fun setBiometricTries(value: Int) {
        setReThinkPreferences(biometricTries = value)
    }

    /**
     * Emits biometricTries for every LoginSettings value that arrives upstream.
     */
    override suspend fun getBiometricTries(): Flow<Int> = TriesFlow(dataStore.getValueFlow())

    /**
     * Username and password come from the same LoginSettings snapshot, so a collector never sees
     * them paired from different writes.
     */
    override suspend fun getCredentials(): Flow<Credentials> = CredentialsFlow(dataStore.getValueFlow())

    override suspend fun setPassword(password: String) {
        setReThinkPreferences(password = password)
    }

    override suspend fun isBiometricEnabled(): Flow<Boolean> = BiometricEnabledFlow(dataStore.getValueFlow())

    override suspend fun getUsernameCredentials(): Flow<String> = UsernameFlow(dataStore.getValueFlow())

    /**
     * The addition runs inside the updateData transform on the currently stored value, so an
     * increment cannot be lost between a read and a write. For example, stored 2 with value 1
     * becomes 3, and a negative value lowers the count.
     */
    override suspend fun increaseBiometricTries(value: Int) {
        dataStore.updateData {
            it.toBuilder()
                .apply {
                    biometricTries += value
                }
                .build()
        }
    }

    // Only the values that are not null are written; the rest keep their stored state.
    private suspend fun setReThinkPreferences(
        username: String? = null,
        password: String? = null,
        biometricTries: Int? = null,
        biometricEnabled: Boolean? = null,
    ) {
        // All given fields are written together as one new LoginSettings in a single update.
        dataStore.updateData {
            val builder = it.toBuilder()
            // These checks test only for null, so an empty username or password is still written
            // and replaces the stored one.
            username?.let { builder.usernameCredentials = it }
            password?.let { builder.passwordCredentials = it }
            biometricTries?.let { builder.biometricTries = it }
            biometricEnabled?.let { builder.biometricEnabled = it }
            builder.build()
        }
    }

    /**
     * collect forwards each upstream LoginSettings to TriesCollector, which passes only the
     * counter on to the downstream collector.
     */
    private class TriesFlow(private val upstream: Flow<LoginSettings>) :
        Flow<Int> {
        override suspend fun collect(collector: FlowCollector<Int>) {
            upstream.collect(TriesCollector(collector))
        }

        private class TriesCollector(private val collector: FlowCollector<Int>) :
            FlowCollector<LoginSettings> {
            override suspend fun emit(value: LoginSettings) {
                collector.emit(value.biometricTries)
            }
        }
    }

    private class CredentialsFlow(private val upstream: Flow<LoginSettings>) :
        Flow<Credentials> {
        override suspend fun collect(collector: FlowCollector<Credentials>) {
            upstream.collect(CredentialsCollector(collector))
        }

        private class CredentialsCollector(private val collector: FlowCollector<Credentials>) :
            FlowCollector<LoginSettings> {
            override suspend fun emit(value: LoginSettings) {
                // A new Credentials object is built for each emission.
                collector.emit(
                    Credentials(value.usernameCredentials, value.passwordCredentials),
                )
            }
        }
    }

    private class UsernameFlow(private val upstream: Flow<LoginSettings>) :
        Flow<String> {

        override suspend fun collect(collector: FlowCollector<String>) {
            upstream.collect(UsernameCollector(collector))
        }

        private class UsernameCollector(private val collector: FlowCollector<String>) :
            FlowCollector<LoginSettings> {

            override suspend fun emit(value: LoginSettings) {
                // Only the stored username is emitted; the password never leaves through this
                // flow.
                collector.emit(value.usernameCredentials)
            }

        }

    }

    private class BiometricEnabledFlow(private val upstream: Flow<LoginSettings>) :
        Flow<Boolean> {

        override suspend fun collect(collector: FlowCollector<Boolean>) {
            upstream.collect(BiometricEnabledCollector(collector))
        }

        private class BiometricEnabledCollector(private val collector: FlowCollector<Boolean>) :
            FlowCollector<LoginSettings> {
            override suspend fun emit(value: LoginSettings) {
                // Emits the enabled flag for every upstream value.
                collector.emit(value.biometricEnabled)
            }

        }

    }
}
