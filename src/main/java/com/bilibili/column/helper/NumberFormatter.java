package com.bilibili.column.helper;

/** The column's counts as its cards show them: 12345 gives "1.2万", nothing gives "0" (or the given text). */
public final class NumberFormatter {

    private NumberFormatter() {
    }

    public static String formatCountPlain(long count) {
        return ChineseCountFormatter.formatCountChinese(count, "0");
    }

    public static String formatCount(long count) {
        return formatCountPlain(count);
    }

    public static String formatCountWithSeparator(long count, String empty) {
        return ChineseCountFormatter.formatCountChinese(count, empty);
    }
}
