/*
 * Formats timestamps into Chinese relative and calendar text, parses date strings, and builds
 * calendars in a fixed zone. formatTimeFromNow and formatTimestamp feed the current time into
 * formatTimeDiff. formatTimeDiff compares calendar days through two shared static Time objects and
 * hands same-day and previous-day cases to formatToday and formatYesterday. formatTimeAgo picks
 * the largest elapsed unit for localised "ago" strings. The parse helpers all go through
 * parseDate, which reports failures and returns null.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.format.DateFormat;
import android.text.format.Time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class TimeFormatter2 {

    public static String formatTimeFromNow(long timestamp) {
        return formatTimestamp(timestamp, true);
    }

    public static String formatTimestamp(long timestamp, boolean bDetailTime) {
        long now = System.currentTimeMillis();
        return formatTimeDiff(now, timestamp, bDetailTime);
    }

    /**
     * Reused by every formatTimeDiff call to avoid allocating; the method is synchronized because
     * these two objects are shared mutable state.
     */
    private static Time currentTime = null;
    private static Time targetTime = null;

    public synchronized static String formatTimeDiff(long now, long timestamp, boolean bDetailTime) {
        String strTimestamp;

        if (currentTime == null) {
            currentTime = new Time();
        }
        if (targetTime == null) {
            targetTime = new Time();
        }

        currentTime.set(now);
        targetTime.set(timestamp);

        // Comparing Julian day numbers counts calendar days, not 24-hour spans. So 23:50 seen at
        // 00:10 the next morning is diffDate 1, yesterday.
        long currentJulianDate = Time.getJulianDay(currentTime.toMillis(true), currentTime.gmtoff);
        long targetJulianDate = Time.getJulianDay(targetTime.toMillis(true), targetTime.gmtoff);
        long diffDate = currentJulianDate - targetJulianDate;

        if (diffDate == 0) {                            // 今天的更早时刻
            strTimestamp = formatToday(targetTime, bDetailTime);

        } else if (diffDate == 1) {                     // 昨天
            strTimestamp = formatYesterday(targetTime, bDetailTime);

        } else if (currentTime.year == targetTime.year) {
            strTimestamp = (targetTime.month + 0 + 1) + "月" + targetTime.monthDay + "日";
        } else {                                        // 其他
            String strYear = String.valueOf(targetTime.year);
            // A four-digit year keeps only its last two digits before "年".
            if (strYear.length() > 2) {
                strYear = strYear.substring(2);
            }
            strTimestamp = strYear + "年" + (targetTime.month + 0 + 1) + "月";
        }

        return strTimestamp;
    }

    @NonNull
    private static String formatYesterday(Time targetTime, boolean bDetailTime) {
        String strTimestamp;
        if (!bDetailTime) {
            strTimestamp = "昨天";
        } else {
            int hour = targetTime.hour;
            int minute = targetTime.minute;
            // Minutes are padded and hours are not, so 9:05 shows as "昨天9:05".
            strTimestamp = "昨天" + String.format("%d:%02d", hour, minute);
        }
        return strTimestamp;
    }

    @NonNull
    private static String formatToday(Time targetTime, boolean bDetailTime) {
        String strTimestamp;
        if (!bDetailTime) {
            strTimestamp = "今天";

        } else {
            int hour = targetTime.hour;
            int minute = targetTime.minute;
            strTimestamp = "今天" + String.format("%d:%02d", hour, minute);
        }
        return strTimestamp;
    }

    /**
     * Seven characters starting with Sunday, so Calendar.DAY_OF_WEEK minus one indexes it.
     */
    public static final char[] WEEKDAY_NAMES = "日一二三四五六".toCharArray();

    /**
     * 格式：年-月-日 星期X
     */
    public static String formatWeekdayDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Setting the zone after setTime makes the calendar read its fields in GMT+8, so the date
        // and weekday are those in that zone. Month and day are not zero-padded.
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        String dateStr = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DATE);

        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY: {
                dateStr += " 星期日";
            }
            break;
            case Calendar.MONDAY: {
                dateStr += " 星期一";
            }
            break;
            case Calendar.TUESDAY: {
                dateStr += " 星期二";
            }
            break;
            case Calendar.WEDNESDAY: {
                dateStr += " 星期三";
            }
            break;
            case Calendar.THURSDAY: {
                dateStr += " 星期四";
            }
            break;
            case Calendar.FRIDAY: {
                dateStr += " 星期五";
            }
            break;
            case Calendar.SATURDAY: {
                dateStr += " 星期六";
            }
            break;
        }

        return dateStr;
    }


    public static Calendar getBeijingCalendar(Context context) {
        Calendar cal = Calendar.getInstance(Locale.CHINA);
        // The zone id comes from a string resource. TimeZone.getTimeZone falls back to GMT when
        // the id is not recognised.
        TimeZone tz = TimeZone.getTimeZone(context.getString(ResourceIds2.Strings.beijing_timezone_name));
        cal.setTimeZone(tz);
        return cal;
    }


    public static String formatTimeAgo(Context context, long pastTime, long nowTime) {
        long diff = nowTime - pastTime;
        long diffDays = TimeUnit.MILLISECONDS.toDays(diff);
        // A month is counted as 30 days. More than 12 such months, at least 390 days, switches to
        // years. The year count is the difference of calendar years, so it can be 1 even when
        // nearly two years have passed.
        long months = diffDays / 30;
        long diffHours = TimeUnit.MILLISECONDS.toHours(diff);
        long diffMinutes = TimeUnit.MILLISECONDS.toMinutes(diff);
        //时间单位取最大值
        if (months > 12) {
            int nowYear = 0;
            int pastYear = 0;
            Calendar nowDate = Calendar.getInstance();
            nowDate.setTimeInMillis(nowTime);
            nowYear = nowDate.get(Calendar.YEAR);
            nowDate.setTimeInMillis(pastTime);
            pastYear = nowDate.get(Calendar.YEAR);
            return context.getString(ResourceIds2.Strings.years_ago, nowYear - pastYear);
        } else if (months > 0 && diffDays > 30) {
            return context.getString(ResourceIds2.Strings.months_ago, months);
        } else if (diffDays > 0 && diffHours > 24) {
            return context.getString(ResourceIds2.Strings.days_ago, diffDays);
        } else if (diffHours >= 1) {
            return context.getString(ResourceIds2.Strings.hours_ago, diffHours);
        } else if (diffHours < 1 && diffMinutes > 1 && diffMinutes <= 60) {
            return context.getString(ResourceIds2.Strings.minutes_ago, diffMinutes);
        } else {
            return context.getString(ResourceIds2.Strings.just);
        }
    }


    public static CharSequence formatDateTime(long timeStamp) {
        // timeStamp is in seconds and is converted to milliseconds for DateFormat.
        return DateFormat.format("yyyy-MM-dd kk:mm", timeStamp * 1000L);
    }

    public static String getMonthAbbr(String dateTimeStr) {
        // Parses with an English locale and prints the English abbreviated month name. Unparseable
        // input gives null.
        Date date = parseDate(dateTimeStr, "yyyy-MM-dd kk:mm", Locale.ENGLISH);
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat("MMM", Locale.ENGLISH).format(date);
    }

    public static String formatMonthAbbrAndYear(String dateTimeStr) {
        String month = getMonthAbbr(dateTimeStr);
        // The string is parsed a second time to get the year, and the null locale makes that parse
        // use the default locale.
        return month == null ? null : month + " " + parseYear(dateTimeStr, "yyyy-MM-dd kk:mm", null);
    }

    public static SimpleDateFormat YEAR_MONTH_FORMAT = new SimpleDateFormat("yyyy年MM月", Locale.getDefault());


    public static Date parseDate(String dateTimeStr, String dateTimeFormat, @Nullable Locale locale) {
        locale = locale == null ? Locale.getDefault() : locale;
        SimpleDateFormat format = new SimpleDateFormat(dateTimeFormat, locale);
        try {
            // SimpleDateFormat.parse needs only a leading match, so trailing text after the
            // pattern is ignored. Failures are reported and give null.
            return format.parse(dateTimeStr);
        } catch (ParseException e) {
            ErrorReporter2.report(e);
        }
        return null;
    }

    public static String parseDayOfMonth(String dateTimeStr, String dateTimeFormat, @Nullable Locale locale) {
        Date date = parseDate(dateTimeStr, dateTimeFormat, locale);
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        // Days below 10 get a leading zero, so 5 becomes "05". The day is read in the default time
        // zone.
        return dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth + "";
    }

    public static String parseYear(String dateTimeStr, String dateTimeFormat, @Nullable Locale locale) {
        Date date = parseDate(dateTimeStr, dateTimeFormat, locale);
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        return year + "";
    }
}
