/*
 * Holds a username and password pair, compared and copied by value.
 */
package ellevex.android.manager.biometric

data class Credentials(val username: String, val password: String)
