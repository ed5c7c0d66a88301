package ellevex.android.systemservices.di;

import com.google.firebase.messaging.FirebaseMessaging;

import dagger.internal.Preconditions;

public final class FirebaseMessagingProvider implements javax.inject.a {
    /**
     * Static; delegates to FirebaseModule.Companion and casts the result to FirebaseMessaging.
     */
    public static FirebaseMessaging provideFirebaseMessaging() {
        return (FirebaseMessaging) Preconditions.d(FirebaseModule.Companion.provideFirebaseMessaging());
    }
}
