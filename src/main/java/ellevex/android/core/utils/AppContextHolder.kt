package ellevex.android.core.utils

import android.content.Context
import android.os.Build
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import java.util.Locale

/**
 * Holds the application context statically; construct one before using any companion member that
 * reads sAppContext.
 */
class AppContextHolder(appContext: Context) {

    //region "Static fields"
    companion object {
        private val TAG = AppContextHolder::class.java.simpleName
        val defaultLocale: Locale = Locale.ENGLISH
        /**
         * Reading it before any AppContextHolder is constructed throws, because it is lateinit.
         */
        lateinit var sAppContext: Context
            private set

        /**
         * Parse json string to list of RemoteMessage.
         *
         * @param remoteConfigCsv String
         * @return RemoteMessage list
         */
        private fun parseRemoteMessages(remoteConfigCsv: String): List<RemoteMessage>? {
            // A TypeToken subclass keeps the List element type, which Gson needs to build
            // RemoteMessage objects rather than maps.
            val typeToken = RemoteMessageListTypeToken().type

            Logger.logInfoTagged(TAG, "Parsing remote json csv: $remoteConfigCsv")
            return try {
                Gson().fromJson<List<RemoteMessage>>(remoteConfigCsv, typeToken)
            } catch (error: JsonSyntaxException) {
                Logger.logErrorTagged(
                    TAG,
                    "Can't parse $remoteConfigCsv to list of RemoteMessage.",
                    error
                )
                // Malformed JSON yields null, which callers treat like an empty list.
                null
            }

        }

        /**
         * Get device's current locale.
         *
         * @return device's current locale.
         */
        private val currentLocale: Locale
            get() {
                val currentLocale: Locale
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    currentLocale = sAppContext.resources.configuration.locales.get(0)
                } else {
                    currentLocale = sAppContext.resources.configuration.locale
                }

                return currentLocale
            }

        // region Static utility methods

        /**
         * Util method to check if a Collection is empty or not.
         * @param c Collection.
         * @return true if the Collection is empty or is null (of course), false otherwise
         */
        private fun isNullOrEmpty(c: Collection<*>?): Boolean {
            return c == null || c.isEmpty()
        }

        /**
         * Get localized message from csv by current device's locale.
         *
         * @param remoteMessagesCsv remote messages json csv
         * @return localized message
         */
        fun getLocalizedMessage(remoteMessagesCsv: String): String? {
            // Only the language code is compared, e.g. a de_AT locale gives "de" and matches an
            // entry with locale "de".
            val currentlyPhoneLanguage = (if (currentLocale != null) currentLocale else defaultLocale)!!.language
            val remoteMessageList = parseRemoteMessages(remoteMessagesCsv)

            if (!isNullOrEmpty(remoteMessageList)) {
                // The first entry matching the language wins; later duplicates are ignored.
                for (remoteMessage in remoteMessageList!!) {
                    if (currentlyPhoneLanguage == remoteMessage.locale) {
                        return remoteMessage.message
                    }
                }
            } else {
                Logger.logWarningTagged(TAG, "Remote Message list is empty. -- skip --")
            }

            // Null when nothing parses or no entry matches the language.
            return null
        }
        // endregion

    }


    //region "init"

    /**
     * Constructor.
     *
     * @param appContext Context
     */
    init {
        // Each construction replaces the shared context.
        sAppContext = appContext
    }
}
