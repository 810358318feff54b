/*
 * Turns a past timestamp into a short relative label: "now", minutes, hours, yesterday, a
 * month-day date or a full date. The gap between the two times picks the label first; only gaps of
 * a day or more use calendar boundaries. Those boundaries are cached in the object's fields and
 * refreshed when the supplied current time falls on another day. Dates are formatted through
 * per-thread formatter instances.
 */
package tv.danmaku.bili.ui.video.helper

import android.content.Context
import android.text.format.DateUtils
import res.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object RelativeDateFormatter {
    val weekdayChars: CharArray = charArrayOf('日', '一', '二', '三', '四', '五', '六')

    private const val DATE_TIME_PATTERN = "yyyy-MM-dd kk:mm"
    private const val DATE_PATTERN = "yyyy-MM-dd"

    private val MONTH_DAY_FORMAT = MonthDayFormat()
    private val YEAR_MONTH_DAY_FORMAT = YearMonthDayFormat()

    private const val MAX_ITEMS = 20
    private const val DEFAULT_ITEMS = 6

    // Cached for the day of the "now" passed in; recomputed when a later call falls on another day.
    private var yesterdayStartMillis = 0L
    private var thisYearStartMillis = 0L
    private var tomorrowStartMillis = 0L

    /**
     * A negative gap (then after now) is below a minute, so it yields the "now" string.
     */
    @JvmOverloads
    fun formatRelativeTime(context: Context, then: Long, now: Long): String {
        val ago = now - then
        return when {
            ago < DateUtils.MINUTE_IN_MILLIS -> {
                context.getString(R.string.date_relative_now_fmt)
            }
            ago < DateUtils.HOUR_IN_MILLIS -> {
                // Integer division truncates, so a gap of 150000 ms reads as 2 minutes.
                context.getString(R.string.time_format_mins, ago / DateUtils.MINUTE_IN_MILLIS)
            }
            ago < DateUtils.DAY_IN_MILLIS -> {
                // 一天内
                context.getString(R.string.time_format_hour, ago / DateUtils.HOUR_IN_MILLIS)
            }
            else -> {
                // The zeroed fields force a refresh on the first call because now >= 0. Later, the
                // cache is rebuilt only when now is before today's midnight or at or after
                // tomorrow's, and the year start is cleared so it is recomputed for the new day.
                if (now < yesterdayStartMillis + DateUtils.DAY_IN_MILLIS || now >= tomorrowStartMillis) {
                    val calendar = Calendar.getInstance()
                    calendar.timeInMillis = now
                    calendar[Calendar.HOUR_OF_DAY] = 0
                    calendar[Calendar.MINUTE] = 0
                    calendar[Calendar.SECOND] = 0
                    calendar[Calendar.MILLISECOND] = 0
                    yesterdayStartMillis = calendar.timeInMillis - DateUtils.DAY_IN_MILLIS
                    calendar.add(Calendar.DAY_OF_MONTH, 1)
                    tomorrowStartMillis = calendar.timeInMillis
                    thisYearStartMillis = 0L
                }
                // With now at 10:00 on March 5 and then at 08:00 on March 4, the 26 h gap passes
                // the checks above, and then is at or after March 4 00:00, so it reads as
                // yesterday.
                if (then >= yesterdayStartMillis) {
                    context.getString(R.string.yesterday)
                }
                else {
                    if (thisYearStartMillis <= 0L) {
                        val calendar = Calendar.getInstance()
                        calendar.timeInMillis = now
                        val year = calendar[Calendar.YEAR]
                        // Clearing every field before restoring the year leaves January 1,
                        // 00:00:00.000 of the current year in the default time zone.
                        calendar.clear()
                        calendar[Calendar.YEAR] = year
                        thisYearStartMillis = calendar.timeInMillis
                    }
                    if (then >= thisYearStartMillis) {
                        MONTH_DAY_FORMAT.get().format(Date(then))
                    }
                    else {
                        YEAR_MONTH_DAY_FORMAT.get().format(Date(then))
                    }
                }
            }
        }
    }

    /**
     * SimpleDateFormat is not thread-safe, so each thread lazily gets its own instance through
     * initialValue.
     */
    private class MonthDayFormat : ThreadLocal<SimpleDateFormat>() {
        override fun initialValue(): SimpleDateFormat {
            return createFormat()
        }

        fun createFormat() : SimpleDateFormat = SimpleDateFormat("M-d", Locale.getDefault())
    }

    private class YearMonthDayFormat : ThreadLocal<SimpleDateFormat>() {
        override fun initialValue(): SimpleDateFormat {
            return createFormat()
        }

        fun createFormat() : SimpleDateFormat = SimpleDateFormat("yyyy-M-d", Locale.getDefault())
    }
}
