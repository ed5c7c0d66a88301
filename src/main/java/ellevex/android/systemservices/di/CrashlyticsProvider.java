/*
 * A static Dagger provider that supplies the FirebaseCrashlytics instance built by the
 * system-services module.
 */
package ellevex.android.systemservices.di;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import dagger.internal.Preconditions;

public final class CrashlyticsProvider {
    /**
     * Static; delegates to SystemServicesModule.Companion and needs no context.
     */
    public static FirebaseCrashlytics provideCrashlytics() {
        // checkNotNullFromProvides throws NullPointerException if the module returns null;
        // otherwise it passes the value on.
        return (FirebaseCrashlytics) Preconditions.checkNotNullFromProvides(SystemServicesModule.Companion.provideCrashlytics());
    }
}
