package app.player

import android.content.Context
import android.content.res.Resources
import android.webkit.WebView

fun dpToPx(dp: Float): Int {
    // Adds 0.5 to round to nearest: 3dp at density 1.5 gives 4.5 + 0.5, so 5px. Density falls back
    // to 2.0 when metrics are null.
    return ((Resources.getSystem().displayMetrics?.density ?: 2.0f) * dp + 0.5f).toInt()
}

/**
 * dp and sp conversions with the density of a context (the system's when it is null).
 */
object DensityUtils {
    private fun density(context: Context?): Float =
        (context?.resources ?: Resources.getSystem()).displayMetrics.density

    @JvmStatic
    fun dpToPx(dp: Float): Int = app.player.dpToPx(dp)

    @JvmStatic
    fun dpToPx(dp: Double): Int = app.player.dpToPx(dp.toFloat())

    @JvmStatic
    fun dpToPx(context: Context?, dp: Float): Int = (density(context) * dp + 0.5f).toInt()

    @JvmStatic
    fun dpToPx(context: Context?, dp: Int): Int = dpToPx(context, dp.toFloat())

    @JvmStatic
    fun dp2px(context: Context?, dp: Int): Int = dpToPx(context, dp.toFloat())

    @JvmStatic
    fun dp2px(context: Context?, dp: Float): Int = dpToPx(context, dp)

    @JvmStatic
    fun dipToPx(context: Context?, dp: Float): Int = dpToPx(context, dp)

    /** The value times the density, unrounded. */
    @JvmStatic
    fun scaleByDensity(context: Context?, value: Float): Float = density(context) * value

    @JvmStatic
    fun scaleByDensity(context: Context?, value: Int): Float = scaleByDensity(context, value.toFloat())

    @JvmStatic
    fun getScreenWidth(context: Context?): Int =
        (context?.resources ?: Resources.getSystem()).displayMetrics.widthPixels

    @JvmStatic
    fun getScreenHeight(context: Context?): Int =
        (context?.resources ?: Resources.getSystem()).displayMetrics.heightPixels

    /** Lets the page that a live web screen shows keep its own storage (DOM storage, database). */
    @JvmStatic
    fun setupWebView(context: Context?, webView: WebView?) {
        webView?.settings?.run {
            domStorageEnabled = true
            databaseEnabled = true
        }
    }
}
