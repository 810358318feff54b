/*
 * Formats millisecond durations as mm:ss, or as hh:mm:ss when there are hours or addHour is set.
 * It also keeps per-thread SimpleDateFormat instances for the "M-d" and "yyyy-M-d" patterns.
 */
package app.player

import android.annotation.SuppressLint
import java.text.SimpleDateFormat
import java.util.Locale

object TimeFormatter4 {

    @JvmStatic
    @JvmOverloads
    fun formatDuration(duration: Long, addHour: Boolean = false): String {
        @Suppress("NAME_SHADOWING")
        val duration = duration / 1000
        val seconds = duration % 60
        val mins = duration / 60 % 60
        val hours = duration / 3600
        return if (hours > 0 || addHour) {
            String.format(Locale.US, "%02d:%02d:%02d", hours, mins, seconds)
        } else {
            String.format(Locale.US, "%02d:%02d", mins, seconds)
        }
    }

    private val monthDayFormat = MonthDayFormatHolder()
    private val fullDateFormat = FullDateFormatHolder()

    /**
     * A ThreadLocal gives each thread its own SimpleDateFormat, because a single instance is not
     * safe for concurrent use.
     */
    private class MonthDayFormatHolder : ThreadLocal<SimpleDateFormat>() {
        override fun initialValue() = createFormat()

        @SuppressLint("SimpleDateFormat")
        protected fun createFormat() = SimpleDateFormat("M-d", Locale.getDefault())
    }

    private class FullDateFormatHolder : ThreadLocal<SimpleDateFormat>() {
        override fun initialValue() = createFormat()

        @SuppressLint("SimpleDateFormat")
        protected fun createFormat() = SimpleDateFormat("yyyy-M-d", Locale.getDefault())
    }
}
