/*
 * Reads the integer theme preference (2 when unset) to give a color name and a night flag; value 1
 * counts as night yet still maps to pink.
 */
package app.player

import android.content.Context
import com.bilibili.base.BiliPreferences

object HybridThemeHelper {
    @JvmStatic
    fun getThemeColorName(context: Context): String = when (BiliPreferences.getInstance(context).getInt("theme_entries_current_key", 2)) {
        1, 2 -> "pink"
        3 -> "red"
        4 -> "yellow"
        5 -> "green"
        6 -> "blue"
        7 -> "purple"
        else -> "pink"
    }

    @JvmStatic
    fun isNightTheme(context: Context): Boolean {
        val prefs = BiliPreferences.getInstance(context)
        return prefs.getInt("theme_entries_current_key", 2) == 1
    }
}
