/*
 * Hilt module in the singleton component that supplies Firebase service objects to any constructor
 * or field that injects them, such as the wrapper in systemservices. The providers are unscoped,
 * so Dagger calls them on every injection, but each returns the library's default shared instance.
 */
package ellevex.android.systemservices.di

import android.annotation.SuppressLint
import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.storage.FirebaseStorage
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

/**
 * Use this Module to provide only firebase related objects.
 */

@Module
@InstallIn(SingletonComponent::class)
abstract class SystemServicesModule {

    companion object {

        /**
         * Suppresses the lint check that flags a missing permission on the Analytics getInstance
         * call.
         */
        @SuppressLint("MissingPermission")
        @Provides
        fun provideAnalytics(@ApplicationContext appContext: Context) : FirebaseAnalytics {
            // The application context is used, so Analytics never holds onto an activity.
            return FirebaseAnalytics.getInstance(appContext)
        }

        @Provides
        fun provideCrashlytics() : FirebaseCrashlytics {
            return FirebaseCrashlytics.getInstance()
        }

        @Provides
        fun provideMessaging() : FirebaseMessaging {
            return FirebaseMessaging.getInstance()
        }

        @Provides
        fun provideRemoteConfig() : FirebaseRemoteConfig {
            // Kotlin extension property that returns Remote Config for the default Firebase app.
            return Firebase.remoteConfig
        }

        @Provides
        fun provideStorage() : FirebaseStorage {
            return FirebaseStorage.getInstance()
        }

    }

}
