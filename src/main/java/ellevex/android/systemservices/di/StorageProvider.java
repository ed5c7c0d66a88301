package ellevex.android.systemservices.di;

import dagger.internal.Preconditions;

public final class StorageProvider implements javax.inject.a {
    /**
     * Static; delegates to FirebaseModule.Companion and needs no context.
     */
    public static com.google.firebase.storage.b provideStorage() {
        return (com.google.firebase.storage.b) Preconditions.d(FirebaseModule.Companion.provideStorage());
    }
}
