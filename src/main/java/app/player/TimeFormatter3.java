/*
 * Formats times for display. formatRelativeTime turns a publish time in seconds into just now,
 * minutes, hours, yesterday or a date, using the local calendar. formatDuration turns a length in
 * milliseconds into mm:ss or HH:mm:ss. The private day and year boundary helpers return seconds,
 * so they compare directly with the second-based timestamp.
 */
package app.player;

import android.content.Context;

import com.bilibili.bplus.baseplus.AppResources;
import com.bilibili.commons.time.FastDateFormat;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public final class TimeFormatter3 {
    public static String formatRelativeTime(Context context, long publishTimestampInSeconds) {
        long time = System.currentTimeMillis() / 1000;

        // diff is in seconds, and the conversions truncate it to whole hours and minutes: 150 s
        // gives 2 minutes and 0 hours.
        long diff = time - publishTimestampInSeconds;
        long hours = TimeUnit.SECONDS.toHours(diff);
        long minutes = TimeUnit.SECONDS.toMinutes(diff);

        // Up to 119 s counts as just now, because minutes truncates to 1. A future timestamp gives
        // negative minutes and also lands here.
        if (hours < 1 && minutes <= 1) {
            return context.getString(AppResources.string.bplus_just);
        }

        // Reached only with 2 to 59 minutes, since hours < 1 already limits minutes to 59.
        if (hours < 1 && minutes < 60) {
            return context.getString(AppResources.string.bplus_minutes_ago, minutes);
        }

        if (hours >= 1 && hours < 24) {
            return context.getString(AppResources.string.bplus_hours_ago, hours);
        }

        // From 24 hours on, the calendar day decides. Published at 00:30 yesterday and read at
        // 23:00 today is 46 hours old, but it is after the start of yesterday, so it shows
        // yesterday.
        if (publishTimestampInSeconds >= getStartOfYesterday()) {
            return context.getString(AppResources.string.bplus_yesterday);
        }

        // Older times in the current year show month and day; anything earlier shows the full
        // date.
        if (publishTimestampInSeconds >= getStartOfYear()) {
            return formatDate(new Date(publishTimestampInSeconds * 1000), "MM-dd");
        }

        return formatDate(new Date(publishTimestampInSeconds * 1000), "yyyy-MM-dd");
    }

    public static long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * format duration in millisecond to "00:59" form
     *
     * @param millisecond the duration to be formatted
     * @return the format duration
     */
    public static String formatDuration(long millisecond) {
        // Zero or negative durations show the placeholder.
        if (millisecond <= 0) {
            return "--:--";
        }

        // Whole days are removed before hours, so hours stays between 0 and 23. Example: 3,723,000
        // ms is 1 h, 2 min and 3 s, which prints 01:02:03.
        long days = millisecond / (1000 * 60 * 60 * 24);
        long hours = (millisecond - (days * (1000 * 60 * 60 * 24))) / (1000 * 60 * 60);
        long minutes = (millisecond - (days * (1000 * 60 * 60 * 24)) - (hours * (1000 * 60 * 60))) / (1000 * 60);
        long seconds = (millisecond - (days * (1000 * 60 * 60 * 24)) - (hours * (1000 * 60 * 60)) - (minutes * (1000 * 60))) / 1000;

        String dateStr = hours < 10 ? "0" + hours : hours + "";
        String minuteStr = minutes < 10 ? "0" + minutes : minutes + "";
        String secondStr = seconds < 10 ? "0" + seconds : seconds + "";

        // The hour part appears only when it is nonzero: 59,000 ms prints 00:59.
        if (!dateStr.equals("00")) {
            return dateStr + ":" + minuteStr + ":" + secondStr;
        } else {
            return minuteStr + ":" + secondStr;
        }
    }

    private static long getStartOfYear() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(calendar.get(Calendar.YEAR), 0, 0, 0, 0, 0);
        calendar.set(Calendar.DAY_OF_YEAR, calendar.getActualMinimum(Calendar.DAY_OF_YEAR));
        return calendar.getTimeInMillis() / 1000;
    }

    /**
     * get today's beginning timestamp in seconds
     */
    private static long getStartOfToday() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis() / 1000;
    }

    /**
     * get yesterday's beginning timestamp in seconds
     */
    private static long getStartOfYesterday() {
        long SECONDS_PER_DAY = 24 * 60 * 60;
        return getStartOfToday() - SECONDS_PER_DAY;
    }

    private static String formatDate(Date date, String pattern) {
        return formatDate(date, pattern, null, null);
    }

    private static String formatDate(Date date, String pattern, TimeZone timeZone, Locale locale) {
        return FastDateFormat.getInstance(pattern, timeZone, locale).format(date);
    }
}
