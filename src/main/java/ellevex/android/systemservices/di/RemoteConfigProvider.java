/*
 * Supplies Dagger with the FirebaseRemoteConfig instance from the system-services module through
 * one static method.
 */
package ellevex.android.systemservices.di;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import dagger.internal.Preconditions;

public final class RemoteConfigProvider {
    /**
     * Static; delegates to SystemServicesModule.Companion and needs no context.
     */
    public static FirebaseRemoteConfig provideRemoteConfig() {
        // A null result from the module raises NullPointerException here, so callers never get
        // null.
        return (FirebaseRemoteConfig) Preconditions.checkNotNullFromProvides(SystemServicesModule.Companion.provideRemoteConfig());
    }
}
