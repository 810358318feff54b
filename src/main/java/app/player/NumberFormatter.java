/*
 * Shortens counts into units of ten thousand for display, with a 万 suffix in formatWan and a W
 * suffix in formatWCount; the int and shorter overloads widen to long and pass "0" as the
 * fallback.
 */
package app.player;

import java.util.Locale;

public final class NumberFormatter {

    public static String formatWan(long count, String defaultValue) {
        String result = defaultValue;
        if (count >= 10000) {
            // Float division keeps the fraction, e.g. 12345 passes 1.2345 to the one-decimal
            // pattern; zero and negative counts keep defaultValue.
            float number = (count / 10000f);
            result = LocaleFormatter.format3(Locale.CHINA, "%.1f万", number);
        } else if (count > 0) {
            result = String.valueOf(count);
        }
        return result;
    }


    public static String formatWCount(int count) {
        String result;
        //大于等于100万 取整 例如123W
        if (count >= 1000000) {
            // At a million and up integer division drops the fraction, e.g. 1234567 becomes 123;
            // between ten thousand and a million, 12345 passes 1.2345 to the one-decimal pattern.
            int number = (count / 10000);
            result = LocaleFormatter.format3(Locale.CHINA, "%,dW", number);
        //大于等于1W 小于100W 例如12.3W
        } else if (count >= 10000) {
            float number = (count / 10000f);
            result = LocaleFormatter.format3(Locale.CHINA, "%.1fW", number);

        } else if (count > 0) {
            result = String.valueOf(count);

        } else {
            result = "0";
        }
        return result;
    }


    public static String formatWCount(long count) {
        return formatWCount(count, "0");
    }

    public static String formatWCount(long count, String defaultValue) {
        String result = defaultValue;

        if (count >= 10000) {
            // Integer division truncates here, so 19999 gives 1 and the W value never shows a
            // decimal.
            long number = (count / 10000);
            result = LocaleFormatter.format3(Locale.CHINA, "%dW", number);

        } else if (count > 0) {
            result = String.valueOf(count);
        }

        return result;
    }

    public static String formatWCount2(int count) {
        return formatWan((long) count, "0");
    }

    public static String formatWan(int count, String defaultValue) {
        return formatWan((long) count, defaultValue);
    }

    public static String formatWan(long count) {
        return formatWan(count, "0");
    }

}
