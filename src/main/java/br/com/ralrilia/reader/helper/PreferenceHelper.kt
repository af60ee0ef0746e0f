/*
 * Keeps session values in one private SharedPreferences file, which customPrefs opens again on
 * every call. saveCustomData writes through apply, so the in-memory values change at once and the
 * disk write happens later. Reads go through the all map and return whatever type was stored. For
 * example, after saving 5, getCustomPreference<Int> returns the default, because 5 was stored as
 * the string "5".
 */
package br.com.ralrilia.reader.helper

import android.content.Context
import android.content.SharedPreferences

/**
 * Session values (tokens, user data, flags) kept in the SharedPreferences file PREF_SESSION.
 */
object PreferenceHelper {
    const val PREF_SESSION = "br.com.ralrilia.reader.session"

    /**
     * MODE_PRIVATE keeps the file readable by this app only.
     */
    fun customPrefs(context: Context, name: String): SharedPreferences =
        context.getSharedPreferences(name, Context.MODE_PRIVATE)

    /**
     * Booleans are stored as booleans, anything else as its string (null removes the key).
     * Without a context nothing is written.
     */
    fun saveCustomData(context: Context?, key: String, value: Any?) {
        context ?: return
        val editor = customPrefs(context, PREF_SESSION).edit()
        if (value is Boolean) editor.putBoolean(key, value) else editor.putString(key, value?.toString())
        editor.apply()
    }

    /**
     * The stored value of any type, or defaultValue when it is missing or there is no context.
     */
    fun getCustomData(context: Context?, key: String, defaultValue: Any?): Any? =
        context?.let { customPrefs(it, PREF_SESSION).all[key] } ?: defaultValue

    inline fun <reified T> getCustomPreference(context: Context, key: String, defaultValue: T? = null): T? =
        customPrefs(context, PREF_SESSION)[key, defaultValue]

    /**
     * prefs[key, default]: the stored value when it has type T, otherwise defaultValue.
     */
    inline operator fun <reified T> SharedPreferences.get(key: String, defaultValue: T? = null): T? =
        all[key] as? T ?: defaultValue
}
