/*
 * Formats counts as short Chinese strings in 万 and 亿 units, and spells integers as Chinese
 * numerals. Every function is stateless and only reads the two lookup tables.
 */
package tv.danmaku.bili.ui.video.helper

import java.util.Locale

object CountFormatter {
    private val DIGITS = arrayOf("零", "一", "二", "三", "四", "五", "六", "七", "八", "九")
    /**
     * from right to left
     */
    private val UNITS = arrayOf("", "十", "百", "千", "万", "十万", "百万", "千万",
            "亿", "十亿", "百亿", "千亿", "万亿")

    @JvmOverloads
    fun formatNumericString(s: String?, delValue: String = "-"): String {
        // Null input, or text that toLong rejects such as "1.5", yields delValue. Numeric text
        // goes through formatCount with the same fallback, so "0" also gives delValue.
        var result: String = delValue
        if (s != null) {
            try {
                result = formatCount(s.toLong(), delValue)
            } catch (e: NumberFormatException) {
                result = delValue
            }
        }
        return result
    }

    /**
     * 以万/亿为单位格式化计数，小数部分接近整数时不保留小数；非正数返回 defValue
     */
    @JvmOverloads
    fun formatCount(l: Long, defValue: String = "-"): String {
        var result: String
        // The fraction of f decides the precision: 150,000,000 gives f = 1.5 and "1.5亿", while
        // 199,000,000 gives p ≈ 0.99, and "%.0f" rounds it to "2亿".
        if (l >= 100000000) {
            val f = l.toFloat() / 100000000
            val p = f % 1
            if (p >= 0.95 || p < 0.05) {
                result = String.format(Locale.CHINA, "%.0f亿", f)
            } else {
                result = String.format(Locale.CHINA, "%.1f亿", f)
            }
        } else if (l >= 99999500) {// 否则会显示为 10000万
            result = "1亿"
        } else if (l >= 10000) {
            val f = l.toFloat() / 10000
            val p = f % 1
            if (p >= 0.95 || p < 0.05) {
                result = String.format(Locale.CHINA, "%.0f万", f)
            } else {
                result = String.format(Locale.CHINA, "%.1f万", f)
            }
        } else {
            // 1 to 9,999 print as plain digits. Zero and negatives print defValue.
            result = if (l > 0) l.toString() else defValue
        }
        return result
    }

    fun formatCount(i: Int): String {
        return formatCount(i.toLong(), "-")
    }

    fun formatCount(i: Int, defValue: String): String {
        return formatCount(i.toLong(), defValue)
    }

    /**
     * 将非负整数转换为中文数字，如 12 -> 十二
     */
    fun toChineseNumerals(numerical: Int): String {
        // pos is the digit's place counted from the right. pos % 4 picks 十, 百 or 千 inside a
        // four-digit group, and pos 4 and 8 close the 万 and 亿 groups.
        val index = numerical.toString()
        val numArr = index.toCharArray()
        val NumLen = numArr.size
        if (NumLen > UNITS.size)
            return "-"
        val sb = StringBuilder()
        var num: Int
        for (i in 0 until NumLen) {
            num = ("" + numArr[i]).toInt()
            val pos = NumLen - 1 - i
            if (num == 0) {
                // A run of zeros produces one 零, written before the non-zero digit that follows it.
                // For example, 1001 becomes 一千零一.
                if (NumLen == 1) {
                    sb.append(DIGITS[num])
                }
            } else {
                if (i > 0 && '0' == numArr[i - 1]) {
                    sb.append(DIGITS[0])
                }
                // The leading 一 is dropped only for two-digit numbers, so 12 gives 十二 but 112
                // gives 一百一十二.
                if (NumLen != 2 || i != 0 || num != 1) {
                    sb.append(DIGITS[num])
                }
                sb.append(UNITS[pos % 4])
            }
            // A group name is added only if one of that group's digits is non-zero. So 100,010,000
            // gives 一亿零一万, while 100,000,000 gives 一亿 with no trailing 万.
            if (pos % 4 == 0 && pos > 0 && numArr.slice(maxOf(0, i - 3)..i).any { it != '0' }) {
                sb.append(UNITS[pos])
            }
        }

        return sb.toString()
    }
}
