package com.bilibili.commons.time;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A thread-safe date format: each format call uses its own copy of the pattern's formatter.
 */
public final class FastDateFormat {
    public static final int FULL = DateFormat.FULL;
    public static final int LONG = DateFormat.LONG;
    public static final int MEDIUM = DateFormat.MEDIUM;
    public static final int SHORT = DateFormat.SHORT;

    private final ThreadLocal<DateFormat> mFormat;

    private FastDateFormat(final DateFormat prototype) {
        mFormat = new ThreadLocal<DateFormat>() {
            @Override
            protected DateFormat initialValue() {
                return (DateFormat) prototype.clone();
            }
        };
    }

    public static FastDateFormat getInstance(String pattern) {
        return new FastDateFormat(new SimpleDateFormat(pattern, Locale.getDefault()));
    }

    public static FastDateFormat getInstance(String pattern, Locale locale) {
        return getInstance(pattern, null, locale);
    }

    public static FastDateFormat getInstance(String pattern, TimeZone timeZone, Locale locale) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, locale == null ? Locale.getDefault() : locale);
        if (timeZone != null) {
            f.setTimeZone(timeZone);
        }
        return new FastDateFormat(f);
    }

    public static FastDateFormat getDateTimeInstance(int dateStyle, int timeStyle) {
        return new FastDateFormat(DateFormat.getDateTimeInstance(dateStyle, timeStyle, Locale.getDefault()));
    }

    public String format(long millis) {
        return mFormat.get().format(new Date(millis));
    }

    public String format(Date date) {
        return mFormat.get().format(date);
    }
}
