/*
 * Formats millisecond counts as clock-style durations, and timestamps with date patterns.
 */
package com.bilibili.music.app.base.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeFormatUtils {
    private static SimpleDateFormat hourMinuteSecondFormat = new SimpleDateFormat("HH:mm:ss", Locale
            .getDefault());
    private static SimpleDateFormat minuteSecondFormat = new SimpleDateFormat("mm:ss",
            Locale.getDefault());
    private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
            Locale.getDefault());
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",
            Locale.getDefault());

    static {
        // The duration formatters use GMT+0 so a count of milliseconds shows as elapsed time and
        // is not shifted by the device's time zone. The date formats keep the default zone.
        hourMinuteSecondFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        minuteSecondFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
    }

    public static String formatWithPattern(long time, String pattern) {
        // Builds a new formatter on each call, using a Chinese locale and the default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.CHINA);
        String str = simpleDateFormat.format(new Date(time));
        return str;
    }

    public static String formatMinuteSecond(final long time) {
        return minuteSecondFormat.format(new Date(time));
    }

    public static String formatHourMinuteSecond(final long time) {
        return hourMinuteSecondFormat.format(new Date(time));
    }

    public static String formatDuration(final long time) {
        // Below one hour, 3599000 ms gives "59:59"; from one hour on, 3600000 ms gives "01:00:00".
        return time < 3600000 ? formatMinuteSecond(time) : formatHourMinuteSecond(time);
    }

}
