package tv.danmaku.bili.widget.preference;

import android.content.Context;
import android.util.TypedValue;

/**
 * Picks the default style attribute of a preference: the app's own when the theme sets it, else the
 * fallback.
 */
public final class StyleResolver {

    private StyleResolver() {
    }

    public static int resolveAttr(Context context, int attr, int fallbackAttr) {
        TypedValue value = new TypedValue();
        return context.getTheme().resolveAttribute(attr, value, true) ? attr : fallbackAttr;
    }
}
