package com.bilibili.bangumi.ui.page.review;

import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Length filter that first drops the characters matched by emojiPattern and, when keepWhitespace
 * is false, ignores whitespace when counting. It then applies the max length to what remains and
 * reports the resulting count to the listener.
 */
public class EmojiLengthFilter extends InputFilter.LengthFilter {

    private Pattern emojiPattern;
    private Pattern whitespacePattern = Pattern.compile("[\\s\\n]");

    private boolean keepWhitespace = true;

    private OnCountListener listener;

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

        // s is the source without matched characters, and x moves end back by the number removed.
        // Example: "a" + one emoji stored as two chars + "b" has length 4 and s = "ab", so end 4
        // gives x = 2.
        CharSequence s = emojiPattern.matcher(source).replaceAll("");

        int x = end - (source.length() - s.length());
        SpannableString filtered = new SpannableString(dest);

        CharSequence s2, dests, destd;
        if (keepWhitespace) {
            destd = dest.subSequence(dstart, dend);
            dests = dest.subSequence(0, dstart);
            s2 = source;
        } else {
            s2 = whitespacePattern.matcher(s).replaceAll("");

            filtered = new SpannableString(whitespacePattern.matcher(dest).replaceAll(""));
            destd = whitespacePattern.matcher(dest.subSequence(dstart, dend)).replaceAll("");
            dests = whitespacePattern.matcher(dest.subSequence(0, dstart)).replaceAll("");
        }

        CharSequence f = super.filter(s2, start, s2.length() + (x - source.length()),
                (Spanned) filtered, dests.length(), dests.length() + destd.length());

        // LengthFilter returns null only when the whole insertion fits. Any other result means it
        // would be cut, so the insertion is refused as a whole rather than truncated.
        if (f != null) {
            if (listener != null) {
                listener.onFilterResult(filtered.toString().length(), true);
            }
            // if the composed string is too long, return empty string
            return "";
        }

        // Count after the edit is the current text, plus the inserted text, minus the replaced
        // range. It is whitespace-free when keepWhitespace is false.
        int sourceLength = filtered.length() + s2.length() - destd.length();
        if (listener != null) {
            listener.onFilterResult(sourceLength, false);
        }

        // The returned text only has the matched characters removed. Whitespace is left in even
        // when keepWhitespace is false, because that flag affects only the counting.
        if (!(source instanceof Spanned))
            return s;

        // need to copy the original spans to the transformed string
        SpannableString copy = new SpannableString(s);
        TextUtils.copySpansFrom((Spanned) source, start, x, null, copy, 0);
        return copy;
    }

    interface OnCountListener {
        void onFilterResult(int count, boolean isLimit);
    }
}
