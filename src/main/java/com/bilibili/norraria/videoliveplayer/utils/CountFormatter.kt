/*
 * Shortens a count for display: up to 9999 it prints as is, from 10000 in 万 and from 100000000 in
 * 亿, and zero or negative counts print "0".
 */
package com.bilibili.norraria.videoliveplayer.utils

import java.util.Locale
import kotlin.math.floor

object CountFormatter {
     fun formatCount(count: Long): String {
        return when {
            count >= 100000000 -> formatScaled(count, 100000000L, "亿")
            count >= 10000 -> formatScaled(count, 10000L, "万")
            count > 0 -> count.toString()
            else -> "0"
        }
    }

    private fun formatScaled(count: Long, unit: Long, suffix: String): String {
        val value = count * 1.0 / unit
        // Fractions under 0.1 drop the decimal, so 10050 prints 1万, while 12890 gives 1.289 and is
        // cut, not rounded, to 1.2万.
        return if (value % 1 < 0.1) {
            String.format(Locale.CHINA, "%.0f" + suffix, value)
        } else {
            String.format(Locale.CHINA, "%.1f" + suffix, floor(value * 10) / 10.0)
        }
    }
}
