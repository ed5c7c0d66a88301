/*
 * Contract that lets callers set the device country selecting splash data.
 */
package ellevex.android.manager.splash

interface SplashScreenManager {

    fun setDeviceCountryCode(countryCode: CountryCode)

}
