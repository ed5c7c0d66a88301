package ellevex.android.systemservices.di;

import com.google.firebase.remoteconfig.j;

import dagger.internal.Preconditions;

public final class RemoteConfigProvider implements javax.inject.a {
    /**
     * Static; delegates to FirebaseModule.Companion and needs no context.
     */
    public static j provideRemoteConfig() {
        return (j) Preconditions.d(FirebaseModule.Companion.provideRemoteConfig());
    }
}
