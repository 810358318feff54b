/*
 * Appends text and spans exactly the new range; empty text makes a zero-length span, which
 * SPAN_EXCLUSIVE_EXCLUSIVE flags reject with an exception.
 */
package app.player;

import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;

public class SpanUtils {

    @NonNull
    public static SpannableStringBuilder appendSpan(@NonNull CharSequence text, @NonNull Object span, int flags, @NonNull SpannableStringBuilder builder) {
        final int index = builder.length();
        builder.append(text);
        builder.setSpan(span, index, builder.length(), flags);
        return builder;
    }
}
