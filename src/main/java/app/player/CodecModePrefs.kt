/*
 * Reads and writes settings in one named preference store obtained through XprefManager. Each
 * accessor tolerates a null Context by returning the default or doing nothing, and getInt also
 * accepts a number that was stored as a string.
 */
package app.player

import android.content.Context
import android.content.SharedPreferences
import com.bilibili.xpref.XprefManager

object CodecModePrefs 
{
    @JvmStatic
    fun getPrefs(context: Context): SharedPreferences = XprefManager.getSharedPreferences(context, "bili_main_settings_preferences")
    
    @JvmStatic
    fun getBoolean4(context: Context?, key: String, defaultValue: Boolean): Boolean {
        return if (context == null) {
            defaultValue
        } else {
            getPrefs(context).getBoolean(key, defaultValue)
        }
    }
    
    @JvmStatic
    fun putBoolean5(context: Context?, key: String, value: Boolean) 
    {
        if (context != null) 
        {
            // apply updates the in-memory store at once and writes to disk in the background, so
            // no write failure is reported to the caller.
            getPrefs(context).edit().putBoolean(key, value).apply()
        }
    }
    
    @JvmStatic
    fun getInt(context: Context?, key: String, defaultValue: Int): Int 
    {
        if (context == null) return defaultValue
        
        val prefs = getPrefs(context)
        
        try {
            return prefs.getInt(key, defaultValue)
        } catch (e: ClassCastException) {
            // A ClassCastException means the key holds another type; a stored string such as "3"
            // parses to 3, while text that does not parse falls back to defaultValue.
            return prefs.getString(key, defaultValue.toString())?.let {
                try {
                    it.toInt()
                } catch (e: NumberFormatException) {
                    defaultValue
                }
            } ?: defaultValue
        }
    }
}
