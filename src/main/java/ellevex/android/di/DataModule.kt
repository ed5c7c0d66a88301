/*
 * Wires the login-settings store: the injected CipherStreamer is passed into a
 * BiometricPreferencesSerializer, and that serializer backs one DataStore of LoginSettings kept in
 * the app's datastore directory.
 */
package ellevex.android.di

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.core.DataStoreFactory
import androidx.datastore.dataStoreFile
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import ellevex.android.data.BiometricPreferencesSerializer
import ellevex.android.data.LoginSettings
import ellevex.android.security.CipherStreamer

@Module
@InstallIn(SingletonComponent::class)
abstract class DataModule {

    @Module
    @InstallIn(SingletonComponent::class)
    companion object DataProvider {

        @Singleton
        @Provides
        fun provideSerializer(crypto: CipherStreamer): BiometricPreferencesSerializer {
            return BiometricPreferencesSerializer(crypto)
        }

        @Singleton
        @Provides
        fun provideDataStore(
            serializer: BiometricPreferencesSerializer,
            @ApplicationContext appContext: Context
        ): DataStore<LoginSettings> {
            // DataStore allows only one active instance per file, so the singleton scope matters;
            // a second store on the same file fails when it is used. produceFile is only invoked
            // on first access.
            return DataStoreFactory.create(
                serializer = serializer,
                produceFile = { appContext.dataStoreFile("rethink_biometric_prefs.pb") }
            )
        }
    }
}
