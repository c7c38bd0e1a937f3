/*
 * Thin wrapper over the private auth_session SharedPreferences file. Writes use apply, so reads
 * see them at once and they reach disk in the background.
 */
package app.prefs

import android.content.Context

class SessionPrefs(context: Context) {

    private val preferences = context.getSharedPreferences("auth_session", Context.MODE_PRIVATE)

    fun put(key: String, value: String?) = preferences.edit().putString(key, value).apply()

    fun put(key: String, value: Int) = preferences.edit().putInt(key, value).apply()

    fun put(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

    fun getString(key: String): String? = preferences.getString(key, null)

    /**
     * A missing key reads as 0, the same as a stored 0.
     */
    fun getInt(key: String) = preferences.getInt(key, 0)

    fun remove(key: String) = preferences.edit().remove(key).apply()
}
