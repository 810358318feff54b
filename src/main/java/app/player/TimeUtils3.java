package app.player;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Dates of the upload pages' activity banners, given in seconds; the up messages' times. */
public class TimeUtils3 {
    /** An up message's time ("yyyy-MM-dd HH:mm:ss", or seconds) in milliseconds; 0 when it can't be read. */
    public static long parseTimestamp(String time) {
        if (time == null || time.isEmpty()) {
            return 0;
        }
        try {
            return Long.parseLong(time) * 1000L;
        } catch (NumberFormatException notSeconds) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time).getTime();
            } catch (ParseException e) {
                return 0;
            }
        }
    }

    /** "5 minutes ago", "yesterday"... from now. */
    public static String formatRelativeTime(Context context, long millis) {
        return DateUtils.getRelativeTimeSpanString(millis, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }

    public static String formatDate(long seconds) {
        return new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA).format(new Date(seconds * 1000L));
    }
}
