/*
 * Returns the screen width and height in pixels, both read from a DisplayMetrics filled from the
 * window manager's default display.
 */
package app.player

import android.content.Context
import android.os.Build
import android.util.DisplayMetrics
import android.view.WindowManager

@Suppress("DEPRECATION")
object ScreenSizeUtils {

    @JvmStatic
    fun getScreenWidth(context: Context): Int = getDisplayMetrics(context).widthPixels

    @JvmStatic
    fun getScreenHeight(context: Context): Int = getDisplayMetrics(context).heightPixels

    private fun getDisplayMetrics(context: Context): DisplayMetrics {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val metrics = DisplayMetrics()
        // From API 17, getRealMetrics gives the full display size, including areas such as the
        // navigation bar. Older releases use getMetrics, which can exclude those areas.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealMetrics(metrics)
        } else {
            display.getMetrics(metrics)
        }
        return metrics
    }
}
