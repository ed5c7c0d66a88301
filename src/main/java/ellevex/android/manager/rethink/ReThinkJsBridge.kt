/*
 * Declares the calls native code uses to notify the web front end, after the callback is
 * registered: device token, deep-link navigation, app config flags, auto-login credentials,
 * biometric errors, notification permissions and return from background.
 */
package ellevex.android.manager.rethink

import ellevex.android.activities.StringCallback
import ellevex.android.manager.biometric.Credentials

interface ReThinkJsBridge {
    fun setJsEmitterCommunication(jsEmitter: StringCallback)
    fun jsRethinkRegisterDeviceToken(token: String)
    fun jsRethinkPushDeepLinkingNavigate(targetApp: String, route: String)
    fun jsRethinkSetNativeAppConfigs(notificationsEnabled: Boolean, biometricAllowed: Boolean, ported: Boolean)
    fun jsLoginAutoLogin(credentials: Credentials)
    fun jsLoginBiometricError()
    fun jsNotificationPermissions(push: Boolean, sms: Boolean, email: Boolean, mybets: Boolean)
    fun jsReturnedFromBackground()
}
