package ellevex.android.systemservices.di;

import com.google.firebase.messaging.FirebaseMessaging;

import dagger.internal.Preconditions;

public final class FirebaseMessagingProvider {
    /**
     * Static; delegates to SystemServicesModule.Companion and casts the result to FirebaseMessaging.
     */
    public static FirebaseMessaging provideFirebaseMessaging() {
        return (FirebaseMessaging) Preconditions.checkNotNullFromProvides(SystemServicesModule.Companion.provideMessaging());
    }
}
