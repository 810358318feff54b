/*
 * Turns counts into short Chinese display strings. Numbers under 10000 show as plain digits,
 * larger ones in 万 up to about 1亿, and 亿 beyond that. The 万 and 亿 forms get one decimal unless the
 * fraction is close to a whole number. Zero, negative or unparsable input gives a placeholder, "-"
 * by default.
 */
package app.player;

import java.util.Locale;

public final class CountFormatter2 {
    /**
     * Unparsable input returns blankChar. This includes null, which Long.parseLong rejects with a
     * NumberFormatException.
     */
    public static String formatCountOr(String numStr, String blankChar) {
        String res = blankChar;
        try {
            long num = Long.valueOf(Long.parseLong(numStr));
            res = formatCount(num, blankChar);
        } catch (NumberFormatException ignored) {
        }
        return res;
    }

    public static String formatCount(String numStr) {
        return formatCountOr(numStr, EMPTY_TEXT);
    }

    public static String formatCount(long num, String blankChar) {
        String res = blankChar;
        // WAN is 100,000,000, so this branch covers the 亿 range. For example, 150,000,000 gives
        // 1.5 with a tail of .5, printed as "1.5亿".
        if (num >= WAN) {
            float tmp = ((float) num) / 100000000f;
            float tail = tmp % 1f;
            // A fraction at or above .95 or below .05 prints with no decimal. For example,
            // 1.96 prints as "2" and 1.02 as "1".
            if (tail >= 0.95 || tail < 0.05) {
                res = String.format(Locale.CHINA, "%.0f亿", tmp);
            } else {
                res = String.format(Locale.CHINA, "%.1f亿", tmp);
            }
        } else if (num >= (WAN - 500)) {
            // values that would otherwise round to 10000万
            res = "1亿";
        } else if (num >= 10000) {
            // For example, 123456 gives 12.3456 with a tail of .3456, so it prints as "12.3万".
            // 19600 gives 1.96, which prints as "2万".
            float tmp = ((float) num) / 10000f;
            float tail = tmp % 1f;
            if (tail >= 0.95 || tail < 0.05) {
                res = String.format(Locale.CHINA, "%.0f万", tmp);
            } else {
                res = String.format(Locale.CHINA, "%.1f万", tmp);
            }
        } else if (num > 0) {
            res = String.valueOf(num);
        }
        return res;
    }

    /**
     * Unlike the long overload, any value of 10000 or more gives the fixed "一万名外" text. Values 1
     * to 9999 show as digits. formatCount(int) and formatCountOr(int) do not come here; they widen
     * to long instead.
     */
    public static String formatCount(int num, String blankChar) {
        String res = blankChar;
        if (num >= WAN_1) {
            res = String.format(Locale.CHINA, "一万名外");
        } else if (num > 0) {
            res = String.valueOf(num);
        }
        return res;
    }

    public static String formatCount(long num) {
        return formatCount(num, EMPTY_TEXT);
    }

    public static String formatCount(int num) {
        return formatCount((long) num, EMPTY_TEXT);
    }

    public static String formatCountOr(int num, String blankChar) {
        return formatCount((long) num, blankChar);
    }

    private static final String EMPTY_TEXT = "-";
    private static final int WAN = 10000 * 10000;
    private static final int WAN_1 = 10000;
}
