/*
 * Stores search history and favourite books as JSON lists in one private SharedPreferences file,
 * converting with Gson. Call init first; until then setters do nothing and getters return null.
 */
package br.com.ralrilia.reader.bakerdroid.util

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import br.com.ralrilia.reader.model.Book2
import br.com.ralrilia.reader.model.SearchItem
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object SettingsUtils {

    const val DEFAULT_DATA_KEY = "br.com.ralrilia.reader.settings"

    private var prefs: SharedPreferences? = null

    fun init(context: Context) {
        // Only the first call opens the preferences, and later contexts are ignored.
        if (prefs == null) {
            prefs = context.getSharedPreferences(
                DEFAULT_DATA_KEY,
                Context.MODE_PRIVATE)
        }
    }

    fun setHistory(keyName: String, dataList: List<SearchItem>) {

        prefs?.edit {
            // Replaces the whole list under keyName, and edit applies the change asynchronously.
            putString(keyName, Gson().toJson(dataList))
        }

    }

    fun getHistory(keyName: String): List<SearchItem>? {

        // Recupera o JSON da SharedPreferences
        val json = prefs?.getString(keyName, "[]")

        // Converte o JSON para uma lista de SearchItem
        return Gson().fromJson(json, object : TypeToken<List<SearchItem>>() {}.type)
    }

    fun setFav(keyName: String, dataList: List<Book2>) {

        prefs?.edit {
            putString(keyName, Gson().toJson(dataList))
        }

    }

    fun getFav(keyName: String): List<Book2>? {

        // Recupera o JSON da SharedPreferences
        val json = prefs?.getString(keyName, "")

        // Converte o JSON para uma lista de Book2
        return Gson().fromJson(json, object : TypeToken<List<Book2>>() {}.type)
    }

}
