/*
 * String and color helpers: width-limited truncation that counts CJK ideographs as two units,
 * zero-padded levels, opaque ARGB colors and thumbnail URLs built through the UrlBuilder from
 * ImageUrlProcessor.
 */
package app.player

import android.support.annotation.ColorInt
import java.text.DecimalFormat

object TextFormatUtils {

    private val decimalFormat = DecimalFormat.getInstance() as DecimalFormat

    @JvmStatic
    fun truncateToWidth(value: String?, limit: Int): String {
        if (value == null) return ""
        var index = 0
        var codesSum = 0
        val sb = StringBuffer()
        while (index < value.length) {
            val codePoint = value.codePointAt(index)
            val count = Character.charCount(codePoint)
            // BMP CJK ideographs cost 2, other BMP chars 1, and a surrogate pair 2 via charCount.
            // Example: "ab中文" with limit 5 runs 1, 2, 4, 6, stopping before 文 and returning "ab中".
            codesSum += if (count == 1 && isCjkChar(value[index])) 2 else count
            // Stops at the first unit that overflows, so the result is always a prefix of value.
            if (codesSum > limit) break
            sb.append(value, index, index + count)
            index += count
        }
        return sb.toString()
    }

    @JvmStatic
    private fun isCjkChar(ch: Char): Boolean {
        val block = Character.UnicodeBlock.of(ch)
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS_SUPPLEMENT
    }

    @JvmStatic
    fun padLevel(level: Int): String {
        var formatted = level.toString()
        if (level < 10) {
            // The shared decimalFormat is given this pattern on each such call: 7 gives "07",
            // while 10 and up use toString.
            decimalFormat.applyPattern("00")
            formatted = decimalFormat.format(level.toLong())
        }
        return formatted
    }

    /**
     * ORs in a full alpha byte: 0x123456 becomes 0xFF123456, and any alpha already in value ends
     * up as FF.
     */
    @JvmStatic
    @ColorInt
    fun toOpaqueColor(value: Int): Int =
        (value.toLong() or 0xff000000L).toInt()

    /**
     * 0 means unset and yields default; any other value is made opaque.
     */
    @JvmStatic
    fun colorOrDefault(value: Int, default: Int): Int =
        if (value != 0) toOpaqueColor(value) else default

    /**
     * Passes 0 for both width and height to buildThumbUrl.
     */
    @JvmStatic
    fun getThumbUrl(url: String): String = buildThumbUrl(url, 0, 0)

    @JvmStatic
    fun buildThumbUrl(url: String, width: Int, height: Int): String =
        getThumbImageUriGetter().buildUrl(UrlBuilder.UrlParams.createWebp(url, width, height, true))

    @JvmStatic
    private fun getThumbImageUriGetter(): UrlBuilder =
        ImageUrlProcessor.getInstance()

}
