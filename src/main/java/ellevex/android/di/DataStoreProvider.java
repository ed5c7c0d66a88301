package ellevex.android.di;

import android.content.Context;

import androidx.datastore.core.f;

import ellevex.android.data.BiometricPreferencesSerializer;
import ellevex.android.data.LoginSettings;

public final class DataStoreProvider implements javax.inject.a {

    /**
     * Returns DataModule's LoginSettings store. It is built from the given serializer and context,
     * so callers must provide both.
     */
    public static f<LoginSettings> provide(BiometricPreferencesSerializer biometricPreferencesSerializer, Context context) {
        f<LoginSettings> dataStore = DataModule.INSTANCE.dataStore(biometricPreferencesSerializer, context);
        dagger.internal.c.d(dataStore);
        return dataStore;
    }
}
