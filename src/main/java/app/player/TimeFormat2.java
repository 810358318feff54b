/*
 * Formats millisecond durations and the current wall-clock time as zero-padded text with a
 * US-locale Formatter. formatDuration splits the time into hours, minutes and seconds and drops
 * the hours field when it is zero unless needH asks for it. formatDurationSimple without hours
 * lets minutes grow past 59. formatTime and formatMinutesSeconds are shortcuts that pass needH as
 * false.
 */
package app.player;

import java.util.Calendar;
import java.util.Formatter;
import java.util.GregorianCalendar;
import java.util.Locale;

public class TimeFormat2 {

    public static String formatMinutesSeconds(long ms) {
        return formatDurationSimple(ms, false);
    }

    public static String formatTime(long ms) {
        return formatDuration(ms, false);
    }

    public static String formatDuration(long ms, boolean needH) {
        // Integer division truncates, so 59,999 ms counts as 59 s. Example: 3,725,000 ms is 3725
        // s, giving "01:02:05"; 65,000 ms gives "01:05".
        long totalSeconds = ms / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        StringBuilder mFormatBuilder = new StringBuilder();
        Formatter mFormatter = new Formatter(mFormatBuilder, Locale.US);
        return hours > 0 || needH ?
                mFormatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString()
                : mFormatter.format("%02d:%02d", minutes, seconds).toString();
    }

    public static String formatDurationSimple(long ms, boolean needH) {
        String simple;
        // With needH it delegates to formatTime, that is formatDuration(ms, false), so hours
        // appear only when at least one full hour has passed.
        if (needH){
            simple = formatTime(ms);
        } else {
            long totalSeconds = ms / 1000;
            long seconds = totalSeconds % 60;
            // Minutes are not reduced modulo 60: 3,725,000 ms gives "62:05".
            long minutes = totalSeconds / 60;
            StringBuilder mFormatBuilder = new StringBuilder();
            Formatter mFormatter = new Formatter(mFormatBuilder, Locale.US);
            simple = mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
        return simple;
    }

    /**
     * Uses the 24-hour field and the calendar's default time zone, e.g. 21:07.
     */
    public static String currentClockTime() {
        GregorianCalendar calendar = new GregorianCalendar();
        StringBuilder mFormatBuilder = new StringBuilder();
        Formatter mFormatter = new Formatter(mFormatBuilder, Locale.US);
        return mFormatter.format("%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE))
                .toString();
    }
}
