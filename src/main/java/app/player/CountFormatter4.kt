/*
 * Turns counts into short display text. Values of 100,000,000 or more are shown in units of the
 * hundred-million string. Values of 10,000 or more are shown in units of the ten-thousand string.
 * Smaller positive values are shown as plain digits, and zero or negative values as defValue. The
 * Int and String entry points both pass their value on to the Long overload.
 */
package app.player

import app.player.SearchUiUtils.getAppString
import java.util.Locale

object CountFormatter4 {
    @JvmStatic
    @JvmOverloads
    fun formatCount(originCount: Int, defValue: String = "--") = formatCount(originCount.toLong(), defValue)

    @JvmStatic
    fun formatCountFromString(originCountStr: String?, defValue: String): String {
        return try {
            if (originCountStr.isNullOrEmpty()) {
                return defValue
            }
            // Text that is not a number throws NumberFormatException, which is caught below and
            // returns defValue.
            val originCount = originCountStr?.toLong()
            return formatCount(originCount!!, defValue)
        } catch (e: NumberFormatException) {
            defValue
        }

    }
      @JvmStatic
      fun formatCount(originCount: Long, defValue: String): String {
        return when {
            originCount >= 100_000_000 -> {
                val hundredMillion = originCount.toFloat() / 100_000_000
                // A fraction within 0.05 of a whole number drops the decimal. For example, 150,000
                // gives 15.0 and prints 15, while 159,700 gives 15.97 and "%.0f" rounds it to 16.
                if (hundredMillion % 1 >= 0.95 || hundredMillion % 1 < 0.05) {
                    String.format(Locale.CHINA, "%.0f${getAppString(R.string.search_one_hundred_million)}", hundredMillion)
                } else {
                    String.format(Locale.CHINA, "%.1f${getAppString(R.string.search_one_hundred_million)}", hundredMillion)
                }
            }
            // Counts from 99,999,500 to 99,999,999 print as 1 hundred-million. Otherwise the
            // ten-thousand branch would give 9999.95 and round it to 10000.
            originCount >= 99_999_500 -> "1${getAppString(R.string.search_one_hundred_million)}"
            originCount >= 10_000 -> {
                val tenThousand = originCount.toFloat() / 10_000
                if (tenThousand % 1 >= 0.95 || tenThousand % 1 < 0.05) {
                    String.format(Locale.CHINA, "%.0f${getAppString(R.string.search_ten_thousand)}", tenThousand)
                } else {
                    String.format(Locale.CHINA, "%.1f${getAppString(R.string.search_ten_thousand)}", tenThousand)
                }
            }
            originCount > 0 -> originCount.toString()
            else -> defValue
        }
    }


}
