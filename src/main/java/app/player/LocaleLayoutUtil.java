package app.player;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Utility for resolving the layout direction of a locale
 */
public final class LocaleLayoutUtil {
    private static final Locale emptyLocale = new Locale("", "");

    /**
     * Get the layout direction of a locale
     * @param locale Locale to check
     * @return 1 for right to left, 0 for left to right
     */
    public static int getLayoutDirection(@Nullable Locale locale) {
        // From API 17 the platform decides. Older versions use the script check below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return TextUtils.getLayoutDirectionFromLocale(locale);
        } else {
            // A null or empty locale is left to right.
            if (locale != null && !locale.equals(emptyLocale)) {
                final String script = ICUCompat.getScript2(locale);
                if (script == null) {
                    // With no script known, the direction of the first character of the locale's
                    // own display name decides.
                    return getLayoutDirectionFallback(locale);
                }
                /*
                 * Arab (Arabic script) and Hebr (Hebrew) are written right to left.
                 */
                if (script.equalsIgnoreCase("Arab") || script.equalsIgnoreCase("Hebr")) {
                    // Right to left is 1 and left to right is 0, matching the documented return
                    // values.
                    return Character.DIRECTIONALITY_RIGHT_TO_LEFT;
                }
            }
            return Character.DIRECTIONALITY_LEFT_TO_RIGHT;
        }
    }
    private static int getLayoutDirectionFallback(@NonNull Locale locale) {
        int ret;
        switch (Character.getDirectionality(
                locale.getDisplayName(locale).charAt(0))) {
            case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
            // Arabic-letter directionality also counts as right to left.
            case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
                ret = Character.DIRECTIONALITY_RIGHT_TO_LEFT;
                break;
            default:
                ret = Character.DIRECTIONALITY_LEFT_TO_RIGHT;
                break;
        }
        return ret;
    }
}
