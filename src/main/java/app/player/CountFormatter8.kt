/*
 * Turns counts into short display strings: values of at least 10000 are divided by 10000, values
 * of at least 100000000 by 100000000, and a resource suffix is added. Plain positive counts are
 * shown as they are, and zero or negative counts give the caller's fallback.
 */
package app.player

import com.bilibili.app.authorspace.R
import java.util.Locale

object CountFormatter8 {

    @JvmOverloads
    fun formatNumberString(numberString: String, delValue: String = "-"): String {
        return try {
            formatCount(numberString.toLong(), delValue)
        } catch (e: NumberFormatException) {
            delValue
        }
    }

    @JvmOverloads
    fun formatCount(count: Long, defValue: String): String {
        return when {
            count >= 100000000 -> {
                val resultDouble = count.toFloat() / 100000000
                // one decimal place only when the fraction would not round away
                val fraction = resultDouble % 1
                // Example: 123456 gives 12.3456 with fraction 0.3456, so "12.3"; 19600 gives 1.96
                // with fraction 0.96, so "%.0f" prints "2".
                if (fraction < 0.95 && fraction >= 0.05) {
                    String.format(Locale.CHINA, "%.1f${getString(R.string.space_search_hundred_million)}", resultDouble)
                } else {
                    String.format(Locale.CHINA, "%.0f${getString(R.string.space_search_hundred_million)}", resultDouble)
                }
            }
            // Counts from 99999500 up to 99999999 would otherwise give 9999.95 or more in the next
            // branch and print "10000", so they become "1" with the hundred-million suffix
            // instead.
            count >= 99999500 ->
                "1${getString(R.string.space_search_hundred_million)}"
            count >= 10000 -> {
                val resultDouble = count.toFloat() / 10000
                val fraction = resultDouble % 1
                if (fraction < 0.95 && fraction >= 0.05) {
                    String.format(Locale.CHINA, "%.1f${getString(R.string.space_search_thousand)}", resultDouble)
                } else {
                    String.format(Locale.CHINA, "%.0f${getString(R.string.space_search_thousand)}", resultDouble)
                }
            }
            count > 0 -> count.toString()
            else -> defValue
        }
    }
}
