/*
 * Wraps one SharedPreferences with typed getters and single-key writers. Each write opens its own
 * editor and saves with apply(), so the new value is visible in memory at once while the disk
 * write happens in the background.
 */
package ellevex.android.utils

import android.content.SharedPreferences

class PreferenceStore(private val preferences: SharedPreferences) {

    operator fun contains(key: String): Boolean {
        return preferences.contains(key)
    }

    fun getBoolean(key: String, defValue: Boolean = false): Boolean {
        return preferences.getBoolean(key, defValue)
    }

    fun getInt(key: String, defValue: Int): Int {
        return preferences.getInt(key, defValue)
    }

    fun getString(key: String, defValue: String? = null): String? {
        return preferences.getString(key, defValue)
    }

    fun putBoolean(key: String, value: Boolean): Unit? {
        return preferences.edit().putBoolean(key, value)?.apply()
    }

    fun putInt(key: String, value: Int): Unit? {
        return preferences.edit().putInt(key, value)?.apply()
    }

    /**
     * A null value makes SharedPreferences drop the key, so a later getString returns its default.
     */
    fun putString(key: String, value: String?): Unit? {
        return preferences.edit().putString(key, value)?.apply()
    }

    fun remove(key: String) {
        preferences.edit().remove(key).apply()
    }
}
