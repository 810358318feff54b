/*
 * Formats durations as mm:ss or hh:mm:ss and Unix-second timestamps as dates. Integer division
 * cuts durations to whole seconds.
 */
package app.player;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormatter {

    public static final SimpleDateFormat DATE_MINUTE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Delegates with withHours false, so minutes are not wrapped at 60.
     */
    public static String formatTimestamp(long uTime) {
        return formatTimeOptionalHours(uTime, false);
    }

    public static String formatTimestampWith(long uTime, SimpleDateFormat format) {
        // uTime is in seconds and is scaled to milliseconds for Date.
        return format.format(new Date(uTime * 1000));
    }

    /**
     * Takes milliseconds and shows hours only when they are non-zero: 3,725,000 gives "01:02:05"
     * and 65,000 gives "01:05".
     */
    public static String formatDuration(long position) {
        long offset = position / 1000;
        long second = offset % 60;
        long minute = offset / 60 % 60;
        long hour = offset / 3600;
        String formatter;
        if (hour > 0) {
            formatter = String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second);
        } else {
            formatter = String.format(Locale.US, "%02d:%02d", minute, second);
        }
        return formatter;
    }

    public static String formatDurationFromMillis(long millis) {
        // Divides by one million and rounds, so the input is taken in microseconds: 90,000,000
        // gives 90 seconds, "01:30".
        long offset = Math.round(millis * 1.0f / 1000 / 1000);
        long second = offset % 60;
        long minute = offset / 60 % 60;
        long hour = offset / 3600;
        String formatter;
        if (hour > 0) {
            formatter = String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second);
        } else {
            formatter = String.format(Locale.US, "%02d:%02d", minute, second);
        }
        return formatter;
    }

    public static String formatTimeOptionalHours(long position, boolean withHours) {
        String formatter;
        if (withHours) {
            formatter = formatDuration(position);
        } else {
            // Without hours, minutes keep growing past 59, so 3,725,000 gives "62:05".
            long offset = position / 1000;
            long second = offset % 60;
            long minute = offset / 60;
            formatter = String.format(Locale.US, "%02d:%02d", minute, second);
        }
        return formatter;
    }

    public static String formatTimestampSeconds(String exportTime) {
        final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // exportTime must be decimal seconds, and a non-numeric string throws
        // NumberFormatException.
        final Long time = Long.valueOf(exportTime);
        return formatter.format(new Date(time * 1000));
    }
}
