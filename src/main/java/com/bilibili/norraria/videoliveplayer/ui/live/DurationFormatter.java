package com.bilibili.norraria.videoliveplayer.ui.live;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** A count of seconds split into clock parts: 3725 s is 1 h, 2 min and 5 s. */
public final class DurationFormatter {
    private DurationFormatter() {
    }

    public static long hoursOf(long seconds) {
        return seconds / 3600;
    }

    public static long minutesOf(long seconds) {
        return seconds % 3600 / 60;
    }

    public static long secondsOf(long seconds) {
        return seconds % 60;
    }

    /**
     * The day a title lasts to once renewed: its expiry ("yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd"; today
     * when it has none) plus the card's days, as "yyyy-MM-dd".
     */
    public static String formatRenewDate(String expireTime, int days) {
        Calendar calendar = Calendar.getInstance();
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"}) {
            try {
                calendar.setTime(new SimpleDateFormat(pattern, Locale.US).parse(expireTime));
                break;
            } catch (ParseException ignored) {
            }
        }
        calendar.add(Calendar.DAY_OF_YEAR, days);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
    }

    /** A time left, in milliseconds, as hours, minutes and seconds ("01:00:00"); none left reads 00:00:00. */
    public static String format(long millis) {
        long seconds = Math.max(0, millis / 1000);
        return String.format(Locale.US, "%02d:%02d:%02d", hoursOf(seconds), minutesOf(seconds), secondsOf(seconds));
    }

    /** A time of day, as the watch history shows today's and yesterday's rooms ("20:30"). */
    public static String formatTime(Date date) {
        return new SimpleDateFormat("HH:mm", Locale.US).format(date);
    }

    /** A day of this year, in milliseconds, as the watch history shows it ("06-01"). */
    public static String formatDateInYear(long millis) {
        return new SimpleDateFormat("MM-dd", Locale.US).format(new Date(millis));
    }

    /** A day of an earlier year, in milliseconds ("2019-06-01"). */
    public static String formatDateWithYear(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis));
    }

    /** A moment as the live box's titles show it: month, day, hours and minutes ("06-01 20:30"). */
    public static String format(Date date) {
        return new SimpleDateFormat("MM-dd HH:mm", Locale.US).format(date);
    }
}
