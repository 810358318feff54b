/*
 * Formats a count for display: under 10000 as plain digits, above that in 万 or 亿 with one decimal,
 * rounding to a whole unit when the fraction is under .05 or at least .95. Zero and negatives
 * return def; e.g. 123456 gives 12.3万 and 129600 gives 13万.
 */
package com.bilibili.comm.charge.charge;


import java.util.Locale;

/* package */ class CountFormatter {
    public static String formatCount(long count, String def) {
        String result = def;

        if (count >= 100000000) {
            float ge = count / 100000000.0f;
            float yuShu = ge % 1.0f;

            if (yuShu >= 0.95 || yuShu < 0.05) {
                result = String.format(Locale.CHINA, "%.0f亿", ge);
            } else {
                result = String.format(Locale.CHINA, "%.1f亿", ge);
            }
        } else if (count >= 99999500) {
            result = "1亿";
        } else if (count >= 10000) {
            float ge = count / 10000.0f;
            float yuShu = ge % 1.0f;

            if (yuShu >= 0.95 || yuShu < 0.05) {
                result = String.format(Locale.CHINA, "%.0f万", ge);
            } else {
                result = String.format(Locale.CHINA, "%.1f万", ge);
            }
        } else if (count > 0) {
            result = String.valueOf(count);
        }

        return result;
    }
}
