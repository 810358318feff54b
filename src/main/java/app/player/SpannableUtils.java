package app.player;

import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;

public class SpannableUtils {

    /**
     * Appends {@code text} to {@code sb} and sets {@code span} over the appended range.
     */
    @NonNull
    public static SpannableStringBuilder appendSpanned(@NonNull CharSequence text, @NonNull Object span, int flag, @NonNull SpannableStringBuilder sb) {
        int start = sb.length();
        sb.append(text);
        sb.setSpan(span, start, sb.length(), flag);
        return sb;
    }
}
