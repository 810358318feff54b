/*
 * Wraps text in a SpannableStringBuilder and attaches the ClickableSpan from postion0 to the end
 * of the string. The span is exclusive at both ends, so text inserted at its edges stays outside
 * it.
 */
package app.player;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;

public class ClickableSpanUtil {

    public static SpannableStringBuilder makeClickableSpan(String spanText, int postion0, int postion1, ClickableSpan clickableSpan){
        SpannableStringBuilder ssb = new SpannableStringBuilder(spanText);
        ssb.setSpan(clickableSpan, postion0, spanText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }
}
