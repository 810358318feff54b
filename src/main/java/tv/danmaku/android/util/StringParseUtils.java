/*
 * Helpers that check text for integer form and parse it without throwing, falling back to a
 * default. They also look up a key in a query string of '&'-separated pairs, where each pair is
 * either key=value or a bare key.
 */
package tv.danmaku.android.util;

import android.text.TextUtils;

public class StringParseUtils {
    /**
     * Accepts an optional sign followed by at least one Character.isDigit character. There is no
     * range check, so "99999999999" returns true even though it overflows int.
     */
    public static boolean isInteger(CharSequence str) {
        boolean isDigits = false;
        if (str == null) {
            return false;
        }

        int length = str.length();

        if (0 == length) {
            return false;
        }

        int i = 0;
        // A lone "+" or "-" is rejected, while "+7" passes and its digits start at index 1.
        if ((str.charAt(0) == '-') || (str.charAt(0) == '+')) {
            if (1 == length) {
                return false;
            }

            i = 1;
        }

        for (; i < length; i++) {
            char c = str.charAt(i);
            if (!Character.isDigit(c)) {
                // isDigits is never set, so the first non-digit returns false.
                return isDigits;
            }
        }

        return true;
    }

    public static int parseIntOrDefault(CharSequence s, int defaultValue) {
        int result;
        try {
            // A null s becomes the text "null", which fails to parse, so null, non-numeric and
            // out-of-range input all return defaultValue.
            result = Integer.parseInt(String.valueOf(s));
        } catch (Exception e) {
            result = defaultValue;
        }
        return result;
    }

    public static int parseInt(CharSequence s) {
        // A result of 0 can mean either "0" or unparseable input.
        return parseIntOrDefault(s, 0);
    }

    public static long parseLongOrDefault(CharSequence s, long defaultValue) {
        long result;
        try {
            result = Long.parseLong(String.valueOf(s));
        } catch (Exception e) {
            result = defaultValue;
        }
        return result;
    }

    public static long parseLong(CharSequence s) {
        return parseLongOrDefault(s, 0l);
    }

    /**
     * Returns the first matching value with no decoding. The result is null if the key is absent
     * or either argument is empty, and "" if the key appears without '='. Example for "a=1&b&c=3":
     * key "b" finds segment [4,5), where the next '=' (7) lies past end 5, so it returns "". Key
     * "c" takes segment [6,9) with '=' at 7 and returns substring(8,9), which is "3".
     */
    public static String getQueryParam(String query, String key) {
        if (TextUtils.isEmpty(query) || TextUtils.isEmpty(key)) {
            return null;
        }
        final int length = query.length();
        int start = 0, end, nameEnd, equalPos;
        do {
            end = query.indexOf('&', start);
            if (end == -1) {
                end = length;
            }
            equalPos = query.indexOf('=', start);
            //if '=' appears after '&' OR does not appear, consider as ?key&...
            nameEnd = (equalPos > end || equalPos == -1) ? end : equalPos;
            if (nameEnd - start == key.length() && query.regionMatches(start, key, 0, key.length())) {
                // found the key!
                return (nameEnd == end ? "" : query.substring(nameEnd + 1, end));
            }
            // Moves past the '&'; the loop stops after handling the segment that reaches the end
            // of the string.
            start = end + 1;
        } while (end != length);
        return null;
    }
}
