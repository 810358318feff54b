/*
 * Keeps one SimpleDateFormat per thread for each of three patterns, because a SimpleDateFormat
 * must not be shared across threads. Each holder builds its formatter on first use in a thread,
 * through initialValue, with the default locale. Only the year pattern is reached by a public
 * method.
 */
package app.player

import java.text.SimpleDateFormat
import java.util.Locale

object DateFormatter {
    private val FORMAT_MONTH_DAY = MonthDayFormatHolder()
    private val FORMAT_FULL_DATE = FullDateFormatHolder()
    private val FORMAT_YEAR = YearFormatHolder()

    @JvmStatic
    fun formatYear(time: Long): String {
        // The time is in seconds and is multiplied by 1000 to get milliseconds. For example,
        // 1500000000 becomes 1500000000000, which formats as "2017" in a UTC time zone.
        return FORMAT_YEAR.get().format(time * 1000)
    }

    private class MonthDayFormatHolder : ThreadLocal<SimpleDateFormat>() {
        override fun initialValue(): SimpleDateFormat {
            return createFormatter()
        }

        protected fun createFormatter(): SimpleDateFormat {
            return SimpleDateFormat("M-d", Locale.getDefault())
        }
    }

    private class FullDateFormatHolder : ThreadLocal<SimpleDateFormat>() {
        override fun initialValue(): SimpleDateFormat {
            return createFormatter()
        }

        protected fun createFormatter(): SimpleDateFormat {
            return SimpleDateFormat("yyyy-M-d", Locale.getDefault())
        }
    }

    private class YearFormatHolder : ThreadLocal<SimpleDateFormat>() {
        override fun initialValue(): SimpleDateFormat {
            return createFormatter()
        }

        protected fun createFormatter(): SimpleDateFormat {
            return SimpleDateFormat("yyyy", Locale.getDefault())
        }
    }
}
