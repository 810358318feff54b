package app.player;

import java.util.Locale;

/**
 * String.format under the names the app calls it by: with a given locale (format, format3) or the
 * default one (format2).
 */
public class StringFormatter {

    public static String format(Locale locale, String format, Object... args) {
        return String.format(locale, format, args);
    }

    public static String format2(String format, Object... args) {
        return String.format(format, args);
    }

    public static String format3(Locale locale, String format, Object... args) {
        return String.format(locale, format, args);
    }
}
