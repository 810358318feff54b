/*
 * Turns search text containing keyword em tags into colored rich text. buildKeywordHtml escapes
 * the string and swaps those tags for font tags, and applyKeywordHighlight renders the result
 * through Html.fromHtml. stripKeywordTags is the plain-text fallback.
 */
package app.player

import android.content.Context
import android.support.annotation.ColorInt
import android.support.annotation.ColorRes
import android.text.Html
import tv.danmaku.android.log.BLog

object SearchTextUtils {
    // 给待搜索关键字进行 html tag 中的匹配关键字加颜色并去除标签
    // color 没传的话会用 theme_color_secondary
    @JvmStatic
    fun applyKeywordHighlight(
        context: Context?,
        input: String?,
        @ColorInt color: Int
    ): CharSequence? {
        return when {
            // Without a context, or with blank input, the result is plain text with the keyword
            // tags removed. A render failure is logged, and the raw input, tags included, is
            // returned.
            context == null || input.isNullOrBlank() -> stripKeywordTags(input)
            else -> try {
                Html.fromHtml(buildKeywordHtml(context, input, color))
            } catch (e: Exception) {
                BLog.w(e.message)
                input
            }
        }
    }

    @JvmStatic
    fun applyKeywordHighlight(
        context: Context?,
        input: String?
    ) = applyKeywordHighlight(context, input, ThemeUtils.getColor(context, R.color.theme_color_secondary))

    @JvmStatic
    fun applyColorResHighlight(
        context: Context?,
        input: String?,
        @ColorRes colorRes: Int = R.color.theme_color_secondary
    ) = applyKeywordHighlight(context, input, ThemeUtils.getColor(context, colorRes))

    @JvmStatic
    fun wrapKeywordTags(keyword: String?): String {
        return if (keyword.isNullOrBlank()) {
            ""
        } else {
            """<em class="keyword">$keyword</em>"""
        }
    }

    @JvmStatic
    @JvmOverloads
    fun buildKeywordHtml(
        context: Context?,
        input: String?,
        @ColorInt color: Int = ThemeUtils.getColor(context, R.color.theme_color_secondary)
    ): String? {
        if (context == null || input.isNullOrBlank()) return stripKeywordTags(input)
        // The mask drops the alpha channel, so 0x80FF0000 gives #FF0000.
        val hexColor = String.format("#%06X", 0xFFFFFF and color)
        val fontTagHead = String.format("<font color=\"%s\">", hexColor)
        // All angle brackets are escaped first, so only the keyword open tag and any closing em
        // tag come back as markup. For example, a<b><em class="keyword">k</em> becomes
        // a&lt;b&gt;<font color="#FF0000">k</font>.
        return input.replace("<".toRegex(), "&lt;")
                .replace(">".toRegex(), "&gt;")
                .replace("&lt;em class=\"keyword\"&gt;".toRegex(), fontTagHead)
                .replace("&lt;/em&gt;".toRegex(), "</font>")
    }

    @JvmStatic
    fun stripKeywordTags(input: String?): String? {
        // Null or blank input gives an empty string, not null.
        return if (input.isNullOrBlank()) {
            ""
        } else {
            input.replace("<em class=\"keyword\">".toRegex(), "")
                    .replace("</em>".toRegex(), "")
        }
    }
}
