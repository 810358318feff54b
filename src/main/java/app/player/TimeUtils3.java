package app.player;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Dates of the upload pages' activity banners, given in seconds. */
public class TimeUtils3 {
    public static String formatDate(long seconds) {
        return new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA).format(new Date(seconds * 1000L));
    }
}
