/*
 * Formats a millisecond timestamp as a year-month-day string in the default locale, keeping one
 * formatter per thread.
 */
package com.bilibili.networkstats;

import java.text.SimpleDateFormat;
import java.util.Locale;

class DayDateFormatter {
    /**
     * SimpleDateFormat keeps mutable state, so each thread lazily builds its own instance here
     * instead of sharing one.
     */
    private static final ThreadLocal<SimpleDateFormat> formatter = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return createFormatter();
        }

        protected SimpleDateFormat createFormatter() {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        }
    };

    public static String format(long timestamp) {
        SimpleDateFormat formatter = DayDateFormatter.formatter.get();
        if (formatter != null) {
            return formatter.format(timestamp);
        } else {
            return "";
        }
    }
}
