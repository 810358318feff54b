/*
 * Turns a raw count into a short Chinese display string: values from 10000 up are scaled to 万 or 亿
 * with at most one decimal, smaller positive values are printed as they are, and zero or negative
 * counts yield a caller-supplied default. The string and int overloads all funnel into
 * formatCount(long, String), with "-" as the default when none is given.
 */
package tv.danmaku.bili.utils;


import java.util.Locale;

public final class CountFormatter {
    private static final String[] CHINESE_DIGITS = new String[]{"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
    private static final String[] CHINESE_UNITS = new String[]{"", "十", "百", "千", "万", "十万", "百万", "千万", "亿", "十亿", "百亿", "千亿", "万亿"};

    public static String formatCountString(String count, String defaultValue) {
        String result;
        try {
            // Text that cannot be parsed as a long falls back to defaultValue instead of throwing.
            result = formatCount(Long.valueOf(Long.parseLong(count)), defaultValue);
        } catch (NumberFormatException e) {
            result = defaultValue;
        }

        return result;
    }

    public static String formatCountString(String count) {
        return formatCountString(count, "-");
    }

    public static String formatCount(long count, String defaultValue) {
        String result;

        float value;
        float fraction;

        // For example, 150,000,000 gives 1.5 and prints "1.5亿", while 199,000,000 has fraction
        // 0.99, so "%.0f" rounds it up to "2亿".
        if (count >= (long)100000000) {
            value = (float)count / 1.0E8F;
            fraction = value % 1.0F;
            // Near-whole values are shown without a decimal place
            if (!((double)fraction >= 0.95D) && !((double)fraction < 0.05D)) {
                result = String.format(Locale.CHINA, "%.1f亿", value);
            } else {
                result = String.format(Locale.CHINA, "%.0f亿", value);
            }
        } else if (count >= 99999500L) {
            result = "1亿";
        } else if (count >= 10000L) {
            value = (float)count / 10000.0F;
            fraction = value % 1.0F;
            // For example, 12345 gives 1.2345 and prints "1.2万", while 19600 has fraction 0.96 and
            // rounds to "2万".
            if (!((double)fraction >= 0.95D) && !((double)fraction < 0.05D)) {
                result = String.format(Locale.CHINA, "%.1f万", value);
            } else {
                result = String.format(Locale.CHINA, "%.0f万", value);
            }
        } else if (count > 0L) {
            result = String.valueOf(count);
        } else {
            result = defaultValue;
        }

        return result;
    }

    public static String formatCount(long count) {
        return formatCount(count, "-");
    }

    public static String formatCount(int count) {
        return formatCount((long)count, "-");
    }

    public static String formatCount(int count, String defaultValue) {
        return formatCount((long)count, defaultValue);
    }
}
