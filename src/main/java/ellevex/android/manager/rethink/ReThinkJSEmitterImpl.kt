/*
 * Builds JavaScript calls from string resource templates and hands them to a StringCallback for a
 * web page to run. Each method fills one template with format arguments in a fixed order, so the
 * argument order here must match the placeholders in the resource. Free-text values pass through
 * jsStringContent before formatting, while booleans are formatted as they are.
 * setJsEmitterCommunication must run first, as each method reads the lateinit callback.
 */
package ellevex.android.manager.rethink

import android.content.Context
import de.tipico.games.R
import ellevex.android.activities.StringCallback
import ellevex.android.manager.biometric.Credentials
import ellevex.android.utils.AndroidUtils

class ReThinkJSEmitterImpl(private val appContext: Context) : ReThinkJsBridge {
    private lateinit var jsEmitter: StringCallback

    override fun setJsEmitterCommunication(jsEmitter: StringCallback) {
        this.jsEmitter = jsEmitter
    }

    private fun jsStringContent(value: String): String {
        val sb = StringBuilder(value.length)
        for (c in value) {
            if (c in 'a'..'z' || c in 'A'..'Z' || c in '0'..'9' || c in " _-.,:/?=&%#@+*") {
                sb.append(c)
            } else {
                sb.append(String.format("\\u%04x", c.code))
            }
        }
        return sb.toString()
    }

    override fun jsRethinkSetNativeAppConfigs(notificationsEnabled: Boolean, biometricAllowed: Boolean, ported: Boolean) {
        val script = appContext.getString(
            R.string.rethink_set_native_app_config,
            notificationsEnabled,
            AndroidUtils.helpers.isFingerprintReady(appContext),
            biometricAllowed,
            true, // always true
            ported
        )
        jsEmitter.onResult(script)
    }

    override fun jsLoginAutoLogin(credentials: Credentials) {
        val script = appContext.getString(
            R.string.rethink_login_autologin,
            jsStringContent(credentials.username),
            jsStringContent(credentials.password)
        )
        jsEmitter.onResult(script)
    }

    override fun jsLoginBiometricError() {
        val script = appContext.getString(R.string.rethink_login_error_too_many_attempts)
        jsEmitter.onResult(script)
    }

    override fun jsNotificationPermissions(push: Boolean, sms: Boolean, email: Boolean, mybets: Boolean) {
        val script = appContext.getString(
            R.string.rethink_notifications_native_permissions,
            push,
            sms,
            email,
            mybets
        )
        jsEmitter.onResult(script)
    }

    override fun jsRethinkPushDeepLinkingNavigate(targetApp: String, route: String) {
        val script = appContext.getString(
            R.string.rethink_push_deep_linking_navigate,
            jsStringContent(targetApp),
            jsStringContent(route),
            route.contains("forceReload=true")
        )
        jsEmitter.onResult(script)
    }

    override fun jsRethinkRegisterDeviceToken(token: String) {
        val script = appContext.getString(
            R.string.rethink_register_device_token,
            jsStringContent(token)
        )
        jsEmitter.onResult(script)
    }

    override fun jsReturnedFromBackground() {
        val script = appContext.getString(
            R.string.rethink_returned_from_background
        )
        jsEmitter.onResult(script)
    }
}
