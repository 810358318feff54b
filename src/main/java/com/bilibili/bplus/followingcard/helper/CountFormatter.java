/*
 * Formats positive counts as short strings: below 10000 as the plain number, below 100000000 in
 * units of 万, otherwise in units of 亿, with at most one decimal place. A zero or negative count
 * returns the default text, which is "- " unless one is given.
 */
package com.bilibili.bplus.followingcard.helper;

import java.text.DecimalFormat;

/**
 * 数字字符串格式化
 */
public final class CountFormatter {

    public static String formatCount(int count) {
        return formatCount(count, "- ");
    }

    public static String formatCount(int count, String defaultText) {
        return formatCount((long) count, defaultText);
    }

    public static String formatCount(long count) {
        return formatCount(count, "- ");
    }

    public static String formatCount(long count, String defaultText) {
        String result = defaultText;
        if (count > 0) {
            if (count < 10000) {
                result = count + "";
            } else if (count < 100000000) {
                result = formatWithUnit(count, 4, "万");
            } else {
                result = formatWithUnit(count, 8, "亿");
            }
        }
        return result;
    }

    private static String formatWithUnit(long count, long decimalLeng, final String unit) {
        // Rounds to one digit below the unit, then drops the decimal when that digit is zero. For
        // 12345 with 4: 12.345 rounds to 12, back to 12000, remainder 2000, so the result is
        // "1.2万". For 20000 the remainder is 0, so the result is "2万".
        double d = count * 1.0f / Math.pow(10, decimalLeng - 1);
        d = Math.round(d);
        d = d * Math.pow(10, decimalLeng - 1);
        double dd = d * 1.0D % Math.pow(10, decimalLeng);
        d = d * 1.0D / Math.pow(10, decimalLeng);
        return dd == 0 ? formatDecimal(d, 0) + unit : formatDecimal(d, 1) + unit;
    }

    public static String formatDecimal(double d, int decimalLen) {
        StringBuilder builder = new StringBuilder();
        if (decimalLen == 0) {
            // Patterns made of # print no trailing zeros, and DecimalFormat rounds half-even by
            // default.
            builder.append("#");
        } else {
            builder.append("#.");
            for (int i = 0; i < decimalLen; i++) {
                builder.append("#");
            }
        }
        DecimalFormat decimalFormat = new DecimalFormat(builder.toString());
        return decimalFormat.format(d);
    }
}
