/*
 * Turns epoch milliseconds into display text: a year-month-day string, an English short month
 * name, the day of the month, a localized weekday name, and a relative "time ago" phrase taken
 * from string resources. Each method builds its own Calendar or SimpleDateFormat in the device's
 * default time zone, so calls share no state. getRelativeTime is getRelativeTimeSpan with the
 * current clock as now.
 */
package app.player

import android.content.Context
import java.text.DateFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

object CalendarFormatter {

    /**
     * 获取固定日期格式 xxxx-xx-xx
     *
     * @param timeInMillis 时间数值
     */
    @JvmStatic
    @JvmOverloads
    fun formatDate(timeInMillis: Long, divider: String = "-"): String {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = timeInMillis
        // Positional arguments let the divider (argument 1) appear twice. The year is zero-padded
        // to four digits and the month and day to two. The month gets one added because Calendar
        // counts months from zero.
        return String.format(
            "%2\$04d%1\$s%3\$02d%1\$s%4\$02d",
            divider,
            calendar[Calendar.YEAR],
            calendar[Calendar.MONTH] + 1,
            calendar[Calendar.DAY_OF_MONTH]
        )
    }

    @JvmStatic
    fun getShortMonthName(timeInMillis: Long): String {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = timeInMillis
        val month = calendar[Calendar.MONTH]
        // Locale.US keeps the abbreviation in English whatever the device language; out-of-range
        // months give an empty string.
        val monthNames = DateFormatSymbols(Locale.US).shortMonths
        return if (month in 0..11) {
            monthNames[month]
        } else {
            ""
        }
    }

    @JvmStatic
    fun getDayOfMonth(timeInMillis: Long): Int {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = timeInMillis
        return calendar[Calendar.DATE]
    }

    @JvmStatic
    fun getWeekdayName(timeInMillis: Long): String {
        return SimpleDateFormat("EEEE", Locale.getDefault()).format(timeInMillis)
    }

    @JvmStatic
    fun getRelativeTime(context: Context, time: Long): String {
        return getRelativeTimeSpan(context, time, System.currentTimeMillis())
    }

    @JvmStatic
    fun getRelativeTimeSpan(context: Context, time: Long, now: Long): String {
        // Months are approximated as days / 30 + 1, so a 31-day delta gives 2; above 12 the
        // calendar years are compared instead. A time later than now makes every count zero or
        // negative and ends in list_just.
        val delta: Long = now - time
        val days = TimeUnit.MILLISECONDS.toDays(delta)
        val month = days / 30 + 1
        val hours = TimeUnit.MILLISECONDS.toHours(delta)
        val minute = TimeUnit.MILLISECONDS.toMinutes(delta)
        val timeDesc: String
        if (month > 12) {
            val calendarNow = Calendar.getInstance()
            calendarNow.timeInMillis = now
            val yearNow = calendarNow[Calendar.YEAR]
            calendarNow.timeInMillis = time
            val yearTime = calendarNow[Calendar.YEAR]
            timeDesc = if (yearNow > yearTime) {
                context.getString(R.string.list_years_ago, yearNow - yearTime)
            } else {
                context.getString(R.string.list_months_ago, month)
            }
        } else if (month > 0 && days > 30) {
            timeDesc = context.getString(R.string.list_months_ago, month)
        } else if (days > 0 && hours > 24) {
            timeDesc = context.getString(R.string.list_days_ago, days)
        } else if (hours >= 1) {
            timeDesc = context.getString(R.string.list_hours_ago, hours)
        } else if (hours < 1 && minute > 1 && minute <= 60) {
            timeDesc = context.getString(R.string.list_minutes_ago, minute)
        } else {
            timeDesc = context.getString(R.string.list_just)
        }
        return timeDesc
    }
}
