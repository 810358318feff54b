/*
 * Converts dp and sp to pixels from the context's display metrics, picks a density bucket and
 * zero-pads small numbers for display; screen size lookups delegate to another ScreenUtils object.
 */
package app.player

import android.content.Context

object ScreenUtils {

    // px = dp * (metrics.densityDpi / 160)
    // px = dp * metrics.density
    /** The same object, for callers that read it as ScreenUtils.instance. */
    @JvmStatic
    val instance: ScreenUtils
        get() = this

    /**
     * Delegates to the same-named object in another package, as does getScreenHeight.
     */
    @JvmStatic
    fun getScreenWidth(context: Context): Int = com.mall.base.ScreenUtils.getScreenWidth(context)

    @JvmStatic
    fun getScreenHeight(context: Context): Int = com.mall.base.ScreenUtils.getScreenHeight(context)

    @JvmStatic
    fun dpToPx(context: Context, dpValue: Float): Int {
        if (dpValue <= 0) {
            return 0
        }
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to nearest: density 2.75 and 10dp give 27.5 + 0.5 =
        // 28; non-positive input returns 0.
        return (dpValue * scale + 0.5f).toInt()
    }

    @JvmStatic
    fun spToPx(context: Context, spValue: Float): Float {
        if (spValue <= 0) {
            return 0f
        }
        val scaledDensity = context.resources.displayMetrics.scaledDensity
        // Unrounded, unlike dpToPx: 10sp at scaledDensity 1.5 gives 15.0.
        return spValue * scaledDensity
    }

    @JvmStatic
    fun padTwoDigits(value: Int): String {
        // Example: 5 gives "05", 12 gives "12".
        return if (value < 10) "0$value" else "" + value
    }

    @JvmStatic
    fun formatCappedNumber(count: Int): String = when {
        count > 99 -> (count / 10).toString()
        // Values 10 to 99 are returned as is; 0 to 9 get a leading zero, 7 giving "07".
        count > 9 -> count.toString()
        else -> "0$count"
    }

    @JvmStatic
    fun getDensityBucket(context: Context): String {
        val dpi = context.resources.displayMetrics.densityDpi
        return when {
            // 160 dpi and below also fall in "hdpi"; everything above 320, including 640, is
            // "xxhdpi".
            dpi <= 240 -> "hdpi"
            dpi <= 320 -> "xhdpi"
            else -> "xxhdpi"
        }
    }

    /** A countdown's hours, minutes or seconds as two digits: 5 -> "05". */
    @JvmStatic
    fun formatTimeUnit(value: Int): String = if (value < 10) "0$value" else value.toString()

    /** A countdown's milliseconds as tenths and hundredths: 450 -> "45". */
    @JvmStatic
    fun formatMillisecond(millisecond: Int): String = formatTimeUnit(millisecond / 10 % 100)
}
