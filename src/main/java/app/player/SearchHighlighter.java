/*
 * Colors the first case-insensitive match of a keyword in a text with a foreground span, and
 * scrolls a linear RecyclerView to a position with an adjusted offset. The instance method only
 * resolves the highlight color; the static methods do the work.
 */
package app.player;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

public class SearchHighlighter {

    private static SearchHighlighter instance = null;

    /**
     * Lazy singleton with double-checked locking; the class holds no state, so all callers share
     * one instance.
     */
    public static SearchHighlighter getInstance() {
        if (instance == null) {
            synchronized (SearchHighlighter.class) {
                if (instance == null) {
                    instance = new SearchHighlighter();
                }
            }
        }
        return instance;
    }

    public CharSequence highlightKeyword(Context context, String text, String keyword) {
        int keywordHighlightColor = ContextCompat.getColor(context, AppResources6.ColorRes2.biligame_search_keyword_match_text);
        return highlightMatch(text, keyword, keywordHighlightColor);
    }

    public static CharSequence highlightMatch(String text, String keyword, int highlightColor) {
        CharSequence result = text;
        // Empty text or an empty keyword returns the text unchanged.
        if (TextUtils.isEmpty(keyword) || TextUtils.isEmpty(text)) {
            return result;
        }

        int start;
        // Both strings are uppercased for a case-insensitive search, and only the first match is
        // colored, e.g. "Hello" with "LL" colors indices 2 to 4.
        int matchIndex = text.toUpperCase().indexOf(keyword.toUpperCase());
        if (matchIndex != -1 && matchIndex < text.length()) {
            start = matchIndex;
        } else {
            start = -1;
        }

        // 如果没有匹配到，则返回源输入
        if (start != -1) {
            SpannableString spForegroundColorSpan = new SpannableString(text);
            // The span covers keyword.length() characters from the match, with the end exclusive.
            spForegroundColorSpan.setSpan(new ForegroundColorSpan(highlightColor), start, start + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            result = spForegroundColorSpan;
        }
        return result;
    }

    // 带偏移的跳转
    public static void scrollToPositionWithOffset(RecyclerView recyclerView, int position, int dy, int offset) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null || !(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        // Position 0 with dy 0 scrolls exactly to the top; any other case subtracts offset, e.g.
        // dy 200 and offset 50 scroll with 150.
        if (dy == 0 && position == 0) {
        } else {
            dy -= offset;
        }
        ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, dy);
    }
}
