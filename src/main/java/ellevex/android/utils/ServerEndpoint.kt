/*
 * Enumerates server base URLs, some with a username and password attached, and exposes them
 * through plain getters. Entries given only a URL leave both credentials null, so callers must
 * check for null before using them. getAllEndpoints returns every entry in declaration order.
 */
package ellevex.android.utils

/**
 * Represents available server endpoints
 *
 * Here also the optional credentials
 * can be stored
 */
enum class ServerEndpoint(
        private val url: String,
        private val username: String? = null,
        private val password: String? = null) {

    /**
     * The B6 URLs have no trailing slash, the casino URLs end in a /de/casino path, and the games
     * and sport URLs end in a slash. Callers joining paths must allow for each form.
     */
    B6_PROD("https://league6.example"),
    B6_STAGING("https://test.league6.example"),

    CASINO_MARVELS("https://sports-marvels.acmedev.de.example/de/casino"),
    CASINO_PROD("https://sports.acmebet.de.example/de/casino"),
    CASINO_RAINBOW6("https://sports-rainbow-six.acmedev.de.example/de/casino"),
    CASINO_SPARTANS("https://sports-spartans.acmedev.de.example/de/casino"),
    CASINO_STAGING("https://sports.staging.irl.aws.acmebetdev.de.example/de/casino"),
    CASINO_VIKINGS("https://sports-vikings.acmedev.de.example/de/casino"),

    GAMES_STAGINGAWS("https://games.staging.irl.aws.acmebetdev.de.example/"),
    GAMES_PROD("https://games.acmebet.de.example/"),

    SPORT_ARGONAUTS("https://sports-argonauts.acmedev.de.example/", "mobile_de_01", "PLACEHOLDER_PASSWORD_1"),
    SPORT_EXPLORERS("https://sports-explorers.acmedev.de.example/"),
    SPORT_INCREDIBLES("https://sports-incredibles.acmedev.de.example/"),
    SPORT_KNIGHTS("https://sports-knights.acmedev.de.example/"),
    SPORT_MARVELS("https://sports-marvels.acmedev.de.example/"),
    SPORT_MASTERS("https://sports-masters.acmedev.de.example/", "natmob_de_1", "PLACEHOLDER_PASSWORD_1"),
    SPORT_OCEANS11("https://sports-oceans11.acmedev.de.example/"),
    SPORT_PROD("https://sports.acmebet.de.example/"),
    SPORT_RAINBOW6("https://sports-rainbow-six.acmedev.de.example/"),
    SPORT_RETHINK("https://sports-mobile.acmebet.com.example/"),
    SPORT_REGULATOR("https://sports-regulator.acmedev.de.example/"),
    SPORT_SPARTANS("https://sports-spartans.acmedev.de.example/", "protractor_de_test", "PLACEHOLDER_PASSWORD_2"),
    SPORT_STAGINGAWS("https://sports.staging.irl.aws.acmebetdev.de.example/"),
    SPORT_VIKINGS("https://sports-vikings.acmedev.de.example/", "mobile_de_01", "PLACEHOLDER_PASSWORD_1");

    fun getUrl() = url
    fun getUsername() = username
    fun getPassword() = password

    companion object {
        /**
         * Spreads values() into a new list whose order follows the declarations above.
         */
        fun getAllEndpoints() = listOf(*values())
    }

}
