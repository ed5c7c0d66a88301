/*
 * Keeps the device country in memory and stores a splash path and MD5 hash per country in
 * preferences, under keys taken from CountryCode.
 */
package ellevex.android.manager.splash

import ellevex.android.utils.PreferenceStore

class SplashScreenManagerImpl(private val preferences: PreferenceStore) : SplashScreenManager {
    companion object {

        @JvmStatic
        private val TAG: String = SplashScreenManager::class.java.simpleName

        private const val KEY_DEVICE_LOCATION_COUNTRY: String = "device_country_code"
    }

    /**
     * Read once at construction from the stored code, defaulting to OTHER; the setter changes only
     * memory, never the stored value.
     */
    private var deviceCountryCode: CountryCode =
        CountryCode.fromCode(preferences.getString(KEY_DEVICE_LOCATION_COUNTRY, CountryCode.OTHER.code))

    fun getDeviceCountryCode(): CountryCode = deviceCountryCode

    override fun setDeviceCountryCode(loggedIn: CountryCode) {
        deviceCountryCode = loggedIn
    }

    fun getMd5Hash(countryCode: CountryCode): String {
        // A missing value comes back as an empty string.
        return preferences.getString(countryCode.md5HashKey) ?: ""
    }

    fun getSplashPath(countryCode: CountryCode): String {
        return preferences.getString(countryCode.splashPathKey) ?: ""
    }

    fun putSplashFile(
        splashPath: String,
        splashMd5Hash: String,
        countryCode: CountryCode
    ) {
        // Both values must be non-empty, so an empty hash leaves the previous path and hash
        // untouched.
        if (splashPath.isNotEmpty() && splashMd5Hash.isNotEmpty()) {
            preferences.putString(countryCode.splashPathKey, splashPath)
            preferences.putString(countryCode.md5HashKey, splashMd5Hash)
        }
    }
}
