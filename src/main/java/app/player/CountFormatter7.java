/*
 * Formats a count for display in Chinese units: 亿 for counts of a hundred million or more, 万 for
 * ten thousand or more, the plain digits below that, and defaultValue for zero or negative counts.
 */
package app.player;

import java.util.Locale;

public final class CountFormatter7 {

    public static String formatCount(long count, String defaultValue) {
        String result = defaultValue;
        if (count >= 100_000_000) {
            float tempResult = count / 100_000_000f;
            float remainder = tempResult % 1;
            // A fraction within 0.05 of a whole number drops the decimal. For example, 123_456_789
            // gives 1.2345, remainder 0.23, so "1.2亿", and 19_970 gives 1.997, remainder 0.997, so
            // "%.0f" rounds it to "2万".
            if (remainder >= 0.95 || remainder < 0.05) {
                result = LocaleFormatter.format3(Locale.CHINA, "%.0f亿", tempResult);
            } else {
                result = LocaleFormatter.format3(Locale.CHINA, "%.1f亿", tempResult);
            }
        } else if (count >= 99_999_500) {
            result = "1亿";
        } else if (count >= 10_000) {
            float tempResult = count / 10_000f;
            float remainder = tempResult % 1;
            if (remainder >= 0.95 || remainder < 0.05) {
                result = LocaleFormatter.format3(Locale.CHINA, "%.0f万", tempResult);
            } else {
                result = LocaleFormatter.format3(Locale.CHINA, "%.1f万", tempResult);
            }
        } else if (count > 0) {
            result = String.valueOf(count);
        }
        return result;
    }
}
