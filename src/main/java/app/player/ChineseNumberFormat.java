/*
 * Turns counts into short Chinese strings using 万 (10,000) and 亿 (100,000,000) as units, with at
 * most one decimal place. Zero and negative counts fall back to a default string.
 */
package app.player;

import java.util.Locale;

/**
 * 中文数字格式化工具类
 * 此工具类用于将较大的数字以“万”、“亿”为单位格式化。
 * 比如 12345 格式化成：1.2万
 */
public final class ChineseNumberFormat {
    private static final String[] DIGITS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
    private static final String[] UNITS = {"", "十", "百", "千", "万", "十万", "百万", "千万", "亿", "十亿", "百亿", "千亿", "万亿"};

    /**
     * 格式化数字，达到万或亿时使用对应单位
     *
     * @param count 要格式化的数字
     */
    public static String formatCount(long count, String defaultString) {
        String res = defaultString;
        if (count >= 100000000) {
            float fCount = (float) count / 100000000;
            float decimal = fCount % 1;
            // A decimal within 0.05 of a whole number prints with no fraction. For example,
            // 302,000,000 gives 3.02, which prints as 3亿, and 250,000,000 prints as 2.5亿.
            if (decimal >= 0.95 || decimal < 0.05) {
                res = LocaleFormatter.format3(Locale.CHINA, "%.0f亿", fCount);
            } else {
                res = LocaleFormatter.format3(Locale.CHINA, "%.1f亿", fCount);
            }
        } else if (count >= 99999500) {
            res = "1亿";
        } else if (count >= 10000) {
            // Same rounding as above on the 万 scale: 10,000 prints 1万 and 150,000 prints 15万.
            float fCount = (float) count / 10000;
            float decimal = fCount % 1;
            if (decimal >= 0.95 || decimal < 0.05) {
                res = LocaleFormatter.format3(Locale.CHINA, "%.0f万", fCount);
            } else {
                res = LocaleFormatter.format3(Locale.CHINA, "%.1f万", fCount);
            }
        } else if (count > 0) {
            res = String.valueOf(count);
        }
        return res;
    }

    public static String formatCount(int count) {
        return formatCount(count, "-");
    }
}
