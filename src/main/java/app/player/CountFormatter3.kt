/*
 * Shortens counts into strings with ten-thousand and hundred-million unit suffixes taken from
 * string resources. It uses one decimal place unless the fraction is within 0.05 of a whole
 * number. The Int overload widens to Long. Zero and negative counts return the caller's defValue.
 * formatSubscribeCount passes "0" as that default and appends a subscribe suffix.
 */
package app.player

import app.player.AppResources4.StringIds
import java.util.Locale

object CountFormatter3 {

    @JvmStatic
    @JvmOverloads
    fun formatCount(count: Int, defValue: String): String {
        return formatCount(count.toLong(), defValue)
    }

    @JvmStatic
    @JvmOverloads
    fun formatCount(count: Long, defValue: String): String {
        return when {
            count >= 100000000 -> {
                // Example: 250000000 gives 2.5, fraction 0.5, printed with one decimal as "2.5"
                // plus the hundred-million suffix.
                val num = count.toFloat() / 100000000f
                val point = num % 1
                // Fractions at or above 0.95, or below 0.05, print with no decimal. For
                // example, 19.96 prints as "20".
                if (point >= 0.95 || point < 0.05) {
                    String.format(Locale.CHINA, "%.0f" + getStringOrDefault(StringIds.pegasus_one_hundred_million), num)
                } else {
                    String.format(Locale.CHINA, "%.1f" + getStringOrDefault(StringIds.pegasus_one_hundred_million), num)
                }
            }
            // would otherwise be shown as 10000 ten-thousands
            count >= 99999500 -> {
                "1" + getStringOrDefault(StringIds.pegasus_one_hundred_million)
            }
            // Counts from 99999500 upward were caught above. Examples: 12345 gives 1.2345 and
            // prints as "1.2". 99999 gives 9.9999, whose fraction 0.9999 is at least 0.95, so it
            // prints as "10".
            count >= 10000 -> {
                val num = count.toFloat() / 10000f
                val point = num % 1
                if (point >= 0.95 || point < 0.05) {
                    String.format(Locale.CHINA, "%.0f" + getStringOrDefault(StringIds.pegasus_ten_thousand), num)
                } else {
                    String.format(Locale.CHINA, "%.1f" + getStringOrDefault(StringIds.pegasus_ten_thousand), num)
                }
            }
            // Zero and negative counts skip this branch and return defValue.
            count > 0 -> {
                count.toString()
            }
            else -> defValue
        }
    }

    @JvmStatic
    fun formatSubscribeCount(count: Long): String {
        return CountFormatter3.formatCount(count, "0") + getStringOrDefault(StringIds.pegasus_subscribe_count)
    }
}
