/*
 * Countries with their own splash image, each naming the preference keys for its splash path and
 * MD5 hash.
 */
package ellevex.android.manager.splash

enum class CountryCode(val code: String, val splashPathKey: String, val md5HashKey: String) {
    DE("DE", "de_splash_path", "de_splash_md5_hash"),
    SH("SH", "sh_splash_path", "sh_splash_md5_hash"),
    AT("AT", "at_splash_path", "at_splash_md5_hash"),
    OTHER("OTHER", "other_splash_path", "other_splash_md5_hash");

    companion object {
        /**
         * Matches the code case-insensitively; a null or unknown code falls back to OTHER.
         */
        fun fromCode(code: String?) = CountryCode.values().firstOrNull {
            it.code.equals(code, true)
        } ?: OTHER
    }
}
