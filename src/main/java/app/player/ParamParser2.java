/*
 * Lenient string-to-number parsing that returns a caller-given default on any failure, logging the
 * error only in debug builds. Also wraps DecimalFormat with a fallback to plain string conversion.
 */
package app.player;

import java.text.DecimalFormat;

public class ParamParser2 {


    public static int parseIntOrDefault(String data, int defaultValue) {
        int result = defaultValue;
        try {
            // Null, malformed or out-of-range text all throw here and keep the default, e.g. "12a"
            // returns defaultValue.
            result = Integer.parseInt(data);
        } catch (Exception e) {
            if (AppDebug.isDebug()) {
                ErrorLogger2.log(e);
            }
        }
        return result;
    }


    public static int parseInt(String data) {
        // Zero doubles as the failure value, so a parsed "0" and bad input return the same result.
        return parseIntOrDefault(data, 0);
    }

    public static long parseLongOrDefault(String data, long defaultValue) {
        long result = defaultValue;
        try {
            result = Long.parseLong(data);
        } catch (Exception e) {
            if (AppDebug.isDebug()) {
                ErrorLogger2.log(e);
            }
        }
        return result;
    }


    public static long parseLong(String data) {
        return parseLongOrDefault(data, 0L);
    }

    public static float parseFloatOrDefault(String data, float defaultValue) {
        float result = defaultValue;
        try {
            // Float.parseFloat trims whitespace and accepts forms such as "NaN" and "1e3", so
            // these parse instead of falling back to the default.
            result = Float.parseFloat(data);
        } catch (Exception e) {
            if (AppDebug.isDebug()) {
                ErrorLogger2.log(e);
            }
        }
        return result;
    }


    public static float parseFloat(String data) {
        return parseFloatOrDefault(data, 0f);
    }



    public static String formatNumber(double number, DecimalFormat decimalFormat) {
        String result;
        try {
            // Any failure here, including a null format, returns the plain double text, e.g. 1.5
            // becomes "1.5".
            result = decimalFormat.format(number);
        } catch (Throwable e) {
            result = String.valueOf(number);
        }
        return result;
    }
}
