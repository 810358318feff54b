/*
 * Turns millisecond timestamps into short display strings measured against the current clock, with
 * one form for lists and one for chat bubbles. Both methods follow the same steps. They return an
 * empty string for non-positive stamps and a yyyy-MM-dd date for stamps more than a minute in the
 * future. Otherwise they compare the calendar year, month and day of now and of the stamp in the
 * default time zone. The date format object is a single static instance that both methods share.
 */
package com.bilibili.bplus.privateletter.msg;


import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MessageTimeFormatter {
    // 1分钟的毫秒数
    private static final long MINUTE_MILLIS = 60 * 1000L;
    // 1小时的毫秒数
    private static final long HOUR_MILLIS = 3600 * 1000L;
    /**
     * Used only for stamps lying more than a minute ahead of the clock.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());


    /**
     * 格式化相对时间
     *
     * @param timeStamp 时间戳
     * @return 格式化后的相对时间
     */
    public static String formatRelativeTime(long timeStamp) {
        // Zero or negative stamps count as absent and render as nothing.
        if (timeStamp <= 0) {
            return "";
        }
        long currentTime = System.currentTimeMillis();
        // delta is positive for past stamps; a stamp 90 s ahead gives -90000, and -90000 + 60000
        // stays negative, so the full date is returned, while one 30 s ahead passes on.
        long delta = currentTime - timeStamp;
        // 允许1分钟误差
        if (delta + MINUTE_MILLIS < 0) {
            return dateFormat.format(new Date(timeStamp));
        }

        // A stamp up to a minute ahead has a negative delta and so also reads as just now; integer
        // division floors the minutes, so delta 150000 gives "2分钟前".
        if (delta < MINUTE_MILLIS) {
            // 1分钟内
            return "刚刚";
        } else if (delta < HOUR_MILLIS) {
            // 1小时内
            return (int) (delta / MINUTE_MILLIS) + "分钟前";
        } else {
            // One Calendar is reused: the current fields are read first, then it is moved to the
            // stamp, so any later get reads the stamp's fields.
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(currentTime);
            int curYear = cal.get(Calendar.YEAR);
            int curMonth = cal.get(Calendar.MONTH);
            int curDay = cal.get(Calendar.DATE);
            cal.setTimeInMillis(timeStamp);
            int timeYear = cal.get(Calendar.YEAR);
            int timeMonth = cal.get(Calendar.MONTH);
            int timeDay = cal.get(Calendar.DATE);
            // Calendar months are zero-based, hence the +1, and nothing is zero-padded, so 5 March
            // 2023 prints as "2023-3-5".
            if (curYear != timeYear) {
                // 非当前年份
                return timeYear + "-" + (1 + timeMonth) + "-" + timeDay;
            } else if (curMonth != timeMonth) {
                // 非当前月份
                return (1 + timeMonth) + "-" + timeDay;
            } else {
                // Within the same month a difference of one day means yesterday, two or more falls
                // back to month-day, and zero shows the time of day.
                int deltaDays = curDay - timeDay;
                if (deltaDays == 1) {
                    // 昨天
                    return "昨天";
                } else if (deltaDays > 0) {
                    return (1 + timeMonth) + "-" + timeDay;
                } else {
                    // 当天
                    int hour = cal.get(Calendar.HOUR_OF_DAY);
                    int minute = cal.get(Calendar.MINUTE);
                    // cal still holds the stamp, so a message sent at 09:05 prints as "9:05".
                    return String.format("%d:%02d", hour, minute);
                }
            }
        }
    }

    /**
     * 即时通讯聊天中格式化相对时间
     *
     * @param timeStamp 时间戳
     * @return 格式化后的相对时间
     */
    public static String formatChatTime(long timeStamp) {
        if (timeStamp <= 0) {
            return "";
        }
        long currentTime = System.currentTimeMillis();
        long delta = currentTime - timeStamp;
        // 允许1分钟误差
        if (delta + MINUTE_MILLIS < 0) {
            return dateFormat.format(new Date(timeStamp));
        }

        // Unlike the list form there is no just-now or minutes-ago step; every result ends with
        // the stamp's hour and minute, after an optional date prefix that carries its own trailing
        // space.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(currentTime);
        int curYear = cal.get(Calendar.YEAR);
        int curMonth = cal.get(Calendar.MONTH);
        int curDay = cal.get(Calendar.DATE);
        cal.setTimeInMillis(timeStamp);
        int timeYear = cal.get(Calendar.YEAR);
        int timeMonth = cal.get(Calendar.MONTH);
        int timeDay = cal.get(Calendar.DATE);
        String timePart = null;
        if (curYear != timeYear) {
            // 非当前年份
            timePart = timeYear + "-" + (1 + timeMonth) + "-" + timeDay + " ";
        } else if (curMonth != timeMonth) {
            // 非当前月份
            timePart = (1 + timeMonth) + "-" + timeDay + " ";
        } else {
            int deltaDays = curDay - timeDay;
            if (deltaDays == 1) {
                // 昨天
                timePart = "昨天 ";
            } else if (deltaDays > 0) {
                timePart = (1 + timeMonth) + "-" + timeDay + " ";
            }
        }
        // Same-day stamps set no prefix, giving e.g. "14:07", while yesterday gives "昨天 14:07".
        if (timePart == null) {
            timePart = "";
        }
        // Read after cal was moved to the stamp, so this is the message's time, not the current
        // time.
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        return String.format("%s%d:%02d", timePart, hour, minute);
    }
}
