/*
 * Supplies Dagger with the FirebaseStorage instance from the system-services module through one
 * static method.
 */
package ellevex.android.systemservices.di;

import dagger.internal.Preconditions;

public final class StorageProvider {
    /**
     * Static; delegates to SystemServicesModule.Companion and needs no context.
     */
    public static com.google.firebase.storage.FirebaseStorage provideStorage() {
        // checkNotNullFromProvides turns a null module result into NullPointerException instead of
        // returning it.
        return (com.google.firebase.storage.FirebaseStorage) Preconditions.checkNotNullFromProvides(SystemServicesModule.Companion.provideStorage());
    }
}
