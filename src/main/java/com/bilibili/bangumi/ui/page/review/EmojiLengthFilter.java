/*
 * Enforces a maximum length on an edit field, counting and inserting text with the pattern's
 * characters removed, and line breaks too for single-line fields. filter strips those characters
 * from the incoming text and, when whitespace is not kept, also drops whitespace from both
 * incoming and existing text for counting only. It then calls LengthFilter with indices adjusted
 * to the stripped lengths. A rejection blocks the whole edit; otherwise the stripped text is
 * inserted, spans from a Spanned source are remapped through shiftedIndex, and the optional
 * listener gets the resulting count.
 */
package com.bilibili.bangumi.ui.page.review;

import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;

import java.util.regex.Pattern;

public class EmojiLengthFilter extends InputFilter.LengthFilter {

    private Pattern emojiPattern;
    private Pattern whitespacePattern = Pattern.compile("[\\s\\n]");

    private boolean keepWhitespace = true;

    private OnCountListener listener;

    /**
     * max is the limit given to LengthFilter; listener may be null, and every callback is guarded
     * for that.
     */
    EmojiLengthFilter(boolean multiLine, boolean keepWhitespace, int max, @Nullable OnCountListener listener) {
        super(max);
        String regex;
        // line breaks are removed as well unless multiple lines are allowed
        if (!multiLine)
            regex = "[\\ud83c\\udc00-\\ud83c\\udfff]|[\\ud83d\\udc00-\\ud83d\\udfff]|[\\u2600-\\u27ff]" + "|\\n";
        else
            regex = "[\\ud83c\\udc00-\\ud83c\\udfff]|[\\ud83d\\udc00-\\ud83d\\udfff]|[\\u2600-\\u27ff]";
        this.keepWhitespace = keepWhitespace;
        this.emojiPattern = Pattern.compile(regex, Pattern.UNICODE_CASE);
        this.listener = listener;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        // s is the source without matched characters. Example: "a" + one emoji stored as two
        // chars + "b" has length 4 and s = "ab".
        CharSequence s = emojiPattern.matcher(source).replaceAll("");

        // Starts as a copy of the current text; the whitespace-dropping branch replaces it with a
        // whitespace-free copy, so every length below is measured the same way.
        SpannableString filtered = new SpannableString(dest);

        CharSequence s2, dests, destd;
        if (keepWhitespace) {
            destd = dest.subSequence(dstart, dend);
            dests = dest.subSequence(0, dstart);
            s2 = s;
        } else {
            s2 = whitespacePattern.matcher(s).replaceAll("");

            filtered = new SpannableString(whitespacePattern.matcher(dest).replaceAll(""));
            destd = whitespacePattern.matcher(dest.subSequence(dstart, dend)).replaceAll("");
            dests = whitespacePattern.matcher(dest.subSequence(0, dstart)).replaceAll("");
        }

        // The end index keeps its distance from the tail after stripping: start 0 and end equal to
        // the source length give end s2.length(). LengthFilter returns null when the edit fits and
        // a non-null value, empty or truncated, when it does not.
        CharSequence f = super.filter(s2, start, s2.length() + (end - source.length()),
                (Spanned) filtered, dests.length(), dests.length() + destd.length());

        // No partial insertion is allowed: any non-null result rejects the edit, and the listener
        // gets the unchanged current length with isLimit true.
        if (f != null) {
            if (listener != null) {
                listener.onFilterResult(filtered.toString().length(), true);
            }
            // if the composed string is too long, return empty string
            return "";
        }

        // Length after the edit is existing length plus inserted minus replaced, e.g. 10 + 3 - 1 =
        // 12.
        int sourceLength = filtered.length() + s2.length() - destd.length();
        if (listener != null) {
            listener.onFilterResult(sourceLength, false);
        }

        // Whitespace is only left out of the count; s is returned, so it still holds whitespace
        // when keepWhitespace is false.
        if (!(source instanceof Spanned))
            return s;

        // need to copy the original spans to the transformed string
        SpannableString copy = new SpannableString(s);
        copySpans((Spanned) source, start, end, copy);
        return copy;
    }

    private void copySpans(Spanned source, int start, int end, SpannableString copy) {
        for (Object span : source.getSpans(start, end, Object.class)) {
            // Each span is clipped to the replaced range [start, end) before its ends are mapped
            // into the stripped text.
            int st = shiftedIndex(source, Math.max(source.getSpanStart(span), start));
            int en = shiftedIndex(source, Math.min(source.getSpanEnd(span), end));
            // Spans that collapse to nothing after stripping are dropped, while spans that were
            // already empty are kept.
            if (st < en || source.getSpanStart(span) == source.getSpanEnd(span))
                copy.setSpan(span, st, en, source.getSpanFlags(span));
        }
    }

    private int shiftedIndex(CharSequence source, int index) {
        // Counts the characters before index that survive stripping: for "a", a two-char emoji and
        // "b", index 3 leaves "a", giving 1.
        return emojiPattern.matcher(source.subSequence(0, index)).replaceAll("").length();
    }

    /**
     * count is the length after a permitted edit, or the unchanged current length when isLimit is
     * true because the edit was rejected.
     */
    interface OnCountListener {
        void onFilterResult(int count, boolean isLimit);
    }
}
