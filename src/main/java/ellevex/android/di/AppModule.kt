/*
 * Registers singleton providers for the app-wide Hilt component: several PreferenceStore wrappers,
 * each over a private SharedPreferences file or the default preferences, plus the process
 * CookieManager and a CallbackFlagSink. The abstract class only carries the module annotations.
 * The providers live in its companion object, which is annotated as a module too, so Hilt can call
 * them without an instance. Every store is built from the application context, so it outlives any
 * single activity.
 */
package ellevex.android.di

import android.content.Context
import android.webkit.CookieManager
import androidx.preference.PreferenceManager
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import ellevex.android.utils.PreferenceStore
import ellevex.android.utils.CallbackFlagSink

@Module
@InstallIn(SingletonComponent::class)
abstract class AppModule {

    @Module
    @InstallIn(SingletonComponent::class)
    companion object PreferencesProvider {

        /**
         * MODE_PRIVATE limits the file to this app's uid; the providers below repeat this pattern
         * with other file names.
         */
        @Singleton
        @Provides
        fun provideFirebasePrefs(@ApplicationContext appContext: Context): PreferenceStore {
            return PreferenceStore(
                appContext.getSharedPreferences(
                    "firebase_preferences", Context.MODE_PRIVATE
                )
            )
        }

        @Singleton
        @Provides
        fun provideQuickLoginPrefs(@ApplicationContext appContext: Context): PreferenceStore {
            return PreferenceStore(
                appContext.getSharedPreferences(
                    "quick_login_preferences", Context.MODE_PRIVATE
                )
            )
        }

        @Singleton
        @Provides
        fun provideDefaultPrefs(@ApplicationContext appContext: Context): PreferenceStore {
            // Wraps the package's default preferences file, the one androidx.preference screens
            // read and write, instead of a named file.
            return PreferenceStore(PreferenceManager.getDefaultSharedPreferences(appContext))
        }

        @Singleton
        @Provides
        fun provideCookieManager(): CookieManager {
            // getInstance already returns a process-wide object; the singleton scope just keeps
            // the injected reference the same.
            return CookieManager.getInstance()
        }

        @Singleton
        @Provides
        fun provideUtils(): CallbackFlagSink {
            // Built with no arguments, so every injected user shares this one instance and
            // whatever state it keeps.
            return CallbackFlagSink()
        }

        @Singleton
        @Provides
        fun provideFingerprintPrefs(@ApplicationContext appContext: Context): PreferenceStore {
            return PreferenceStore(
                appContext.getSharedPreferences(
                    "fingerprint_preferences", Context.MODE_PRIVATE
                )
            )
        }

        @Singleton
        @Provides
        fun provideRateDialogPrefs(@ApplicationContext appContext: Context): PreferenceStore {
            return PreferenceStore(
                appContext.getSharedPreferences(
                    "key_rate_dialog", Context.MODE_PRIVATE
                )
            )
        }

        @Singleton
        @Provides
        fun provideUpdatePrefs(@ApplicationContext appContext: Context): PreferenceStore {
            return PreferenceStore(
                appContext.getSharedPreferences(
                    "updateSuccess", Context.MODE_PRIVATE
                )
            )
        }

    }
}
