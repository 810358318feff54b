/*
 * Turns a count into a short Chinese display string, scaling by 亿 (10^8) or 万 (10^4) and keeping
 * at most one decimal, and falls back to the caller's string for non-positive counts.
 */
package com.bilibili.column.helper;


import java.util.Locale;

/**
 * Chinese number formatter<br/>
 * 展示中文“万”，“亿”的helper
 */
public final class ChineseCountFormatter {
    /**
     * 中文数字
     */
    private static final String[] CHINESE_DIGITS = new String[]{
            "零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    /**
     * 中文标志
     */
    @SuppressWarnings("all")
    private static final String[] CHINESE_UNITS = new String[]{
            "", "十", "百", "千", "万", "十万", "百万", "千万", "亿", "十亿", "百亿", "千亿", "万亿"};

    /**
     * Counts <= 0 return numString unchanged. A fraction >= 0.95 or < 0.05 drops the decimal.
     * For example, 12,345 gives "1.2万", 19,600 gives "2万" and 10,400 gives "1万".
     */
    public static String formatCountChinese(long count, String numString) {
        // num % 1 is the float's fractional part. A fixed locale keeps the output independent of
        // the device's number format, so 250,000,000 gives 2.5 and "2.5亿".
        if (count >= 100_000_000) {
            float num = (float) count / 100_000_000;
            return num % 1 >= 0.95 || num % 1 < 0.05 ? String.format(
                    Locale.CHINA, "%.0f亿", num) : String.format(
                    Locale.CHINA, "%.1f亿", num);

        } else if (count >= 99_999_500) {
            // Counts from 99,999,500 to 99,999,999 would otherwise reach the 万 branch and round up
            // to "10000万"; for example, 99,999,600 gives 9999.96, whose fraction is at least 0.95.
            return "1亿";
        } else if (count >= 10_000) {
            float num = (float) count / 10_000;
            return num % 1 >= 0.95 || num % 1 < 0.05 ? String.format(
                    Locale.CHINA, "%.0f万", num) : String.format(
                    Locale.CHINA, "%.1f万", num);
        } else if (count > 0) {
            return String.valueOf(count);
        }

        return numString;
    }

}
