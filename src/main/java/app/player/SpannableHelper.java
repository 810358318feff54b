package app.player;

import android.text.SpannableStringBuilder;

/** Appends a text to a builder with a span over just that text. */
public final class SpannableHelper {
    private SpannableHelper() {
    }

    public static SpannableStringBuilder appendSpanned(CharSequence text, Object what, int flags, SpannableStringBuilder builder) {
        int start = builder.length();
        builder.append(text);
        builder.setSpan(what, start, builder.length(), flags);
        return builder;
    }
}
