/*
 * Helpers for search screens: converting dp to pixels, cutting text at a chosen line and adding a
 * suffix, looking up strings with a fallback, saving queries to recent search suggestions, and
 * showing or hiding a TextView based on its text. getAppString looks up strings through the
 * application context, so callers need no view or activity.
 */
package app.player

import android.content.Context
import android.content.res.Resources
import android.provider.SearchRecentSuggestions
import android.support.v4.math.MathUtils
import android.support.annotation.StringRes
import android.text.Layout
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.TextView
import com.bilibili.base.BiliContext
import com.bilibili.search.provider.BiliSearchSuggestionProvider

object SearchUiUtils {

    @JvmStatic
    fun dpToPx(dpV: Float): Int {
        val scale = Resources.getSystem().displayMetrics?.density ?: 2f
        // Adding 0.5 rounds to the nearest pixel. For example, 10dp at density 2.75 gives 27.5 +
        // 0.5, which truncates to 28.
        return (dpV * scale + 0.5f).toInt()
    }

    @JvmStatic
    fun ellipsizeAtLine(textView: TextView, workingText: CharSequence, ellipsizeLine: Int, suffix: String): CharSequence {
        // A TextView that has not been laid out has no layout, so the text comes back unchanged.
        val textLayout = textView.layout ?: return workingText
        // ellipsizeLine counts from 1. With ellipsizeLine 2 and a three-line layout, the cut falls
        // inside the second line, at layout index 1.
        if (ellipsizeLine == -1 || textLayout.lineCount <= ellipsizeLine) {
            return workingText
        }
        var ellipsizeStartOffset = textLayout.getLineStart(ellipsizeLine - 1)
        var ellipsizeEndOffset = textLayout.getLineEnd(ellipsizeLine - 1)

        val paint = textView.paint

        // Free space required at the end of the cut line, measured as two spaces
        val ellipsisWidth = Layout.getDesiredWidth("  ", 0, "  ".length, paint)
        val textWidth = textLayout.width.toFloat()

        ellipsizeEndOffset = MathUtils.clamp(ellipsizeEndOffset, 0, workingText.length)
        // Characters are dropped from the end of that line until the rest leaves at least two
        // spaces' width free, or until the line is used up. The do-while always removes at least
        // one character.
        do {
            ellipsizeEndOffset--
        } while (ellipsizeEndOffset >= ellipsizeStartOffset && textWidth - Layout.getDesiredWidth(workingText, ellipsizeStartOffset, ellipsizeEndOffset, paint) < ellipsisWidth)

        // If the cut line starts at offset 0, the loop can leave -1, and clamping turns that into
        // 0.
        ellipsizeEndOffset = MathUtils.clamp(ellipsizeEndOffset, 0, workingText.length)

        // Everything before the cut is kept, including earlier lines, and the suffix is appended
        // after it.
        return SpannableStringBuilder(workingText.subSequence(0, ellipsizeEndOffset))
                .append(suffix)
    }

    @JvmStatic
    fun getStringOrDefault(context: Context?, @StringRes resId: Int, default: String? = ""): String {
        if (context != null) {
            context.getString(resId)?.let {
                return it
            }
        }
        // A null context, or a null default, ends in an empty string rather than null.
        return default.orEmpty()
    }

    @JvmStatic
    @JvmOverloads
    fun getAppString(@StringRes resId: Int, default: String? = ""): String {
        return getStringOrDefault(BiliContext.getApplication(), resId, default)
    }

    @JvmStatic
    fun saveSearchHistory(context: Context?, query: String?) {
        if (query.isNullOrBlank() || context == null) return
        // Null or blank queries and a missing context are ignored. Otherwise the query is stored
        // under the suggestion provider's authority with no second line.
        SearchRecentSuggestions(context, BiliSearchSuggestionProvider.AUTHORITY, 1).saveRecentQuery(query, null)
    }

    /**
     * Set text or hide
     */
    @JvmStatic
    fun TextView.setTextOrHide(text: CharSequence?) {
        // Blank text uses GONE, so the view takes no layout space. Non-blank text sets VISIBLE
        // again, so a view hidden by an earlier call shows once it gets text.
        if (text.isNullOrBlank()) {
            this.visibility = View.GONE
        } else {
            this.visibility = View.VISIBLE
            this.text = text
        }
    }


}
