/*
 * Obtains the LoginSettings DataStore from DataModule, built from the given serializer and
 * context. Dagger's precondition check throws NullPointerException if the module returns null
 * instead.
 */
package ellevex.android.di;

import android.content.Context;

import androidx.datastore.core.DataStore;

import ellevex.android.data.BiometricPreferencesSerializer;
import ellevex.android.data.LoginSettings;

public final class DataStoreProvider {

    public static DataStore<LoginSettings> provide(BiometricPreferencesSerializer biometricPreferencesSerializer, Context context) {
        DataStore<LoginSettings> dataStore = DataModule.DataProvider.provideDataStore(biometricPreferencesSerializer, context);
        dagger.internal.Preconditions.checkNotNullFromProvides(dataStore);
        return dataStore;
    }
}
