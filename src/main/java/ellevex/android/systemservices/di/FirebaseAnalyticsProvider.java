package ellevex.android.systemservices.di;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

import dagger.internal.Preconditions;

public final class FirebaseAnalyticsProvider {
    /**
     * Static; returns what SystemServicesModule.Companion builds for this context, cast to
     * FirebaseAnalytics.
     */
    public static FirebaseAnalytics provideFirebaseAnalytics(Context context) {
        return (FirebaseAnalytics) Preconditions.checkNotNullFromProvides(SystemServicesModule.Companion.provideAnalytics(context));
    }
}
