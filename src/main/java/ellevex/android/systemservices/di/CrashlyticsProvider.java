package ellevex.android.systemservices.di;

import com.google.firebase.crashlytics.g;

import dagger.internal.Preconditions;

public final class CrashlyticsProvider implements javax.inject.a {
    /**
     * Static; delegates to FirebaseModule.Companion and needs no context.
     */
    public static g provideCrashlytics() {
        return (g) Preconditions.d(FirebaseModule.Companion.provideCrashlytics());
    }
}
