/*
 * Turns a message timestamp in milliseconds into a short localized label relative to now. Today
 * gives a time-of-day phrase, yesterday gives a "yesterday" form, and this year or a future day
 * gives month and day. Earlier years give a two-digit year with the month. The day difference
 * comes from the Julian day numbers of both times in the local zone. Two static Time objects are
 * created lazily and reused by every call.
 */
package com.bilibili.norraria.videoliveplayer.ui.userfeedback.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.format.Time;

import app.player.R;

import com.bilibili.base.BiliContext;

import java.util.Locale;

public class TimeFormatter {

    private static Time messageTime;
    private static Time nowTime;

    public static String formatTime(long messageTimeUnixStamp) {
        return formatRelativeTime(System.currentTimeMillis(), messageTimeUnixStamp);
    }

    /**
     * Both arguments are epoch milliseconds. Returns "" when no application context is available.
     */
    static String formatRelativeTime(long nowUnixStamp, long messageTimeUnixStamp) {

        Context context = BiliContext.getContext();
        if (context == null) {
            return "";
        }

        String monthString = context.getResources().getString(R.string.live_month);
        String dayString = context.getResources().getString(R.string.live_feedback_day);
        String yearString = context.getResources().getString(R.string.year);

        String string = "";

        if (nowTime == null) {
            nowTime = new Time();
        }

        if (messageTime == null) {
            messageTime = new Time();
        }

        nowTime.set(nowUnixStamp);
        messageTime.set(messageTimeUnixStamp);

        // Julian days count calendar days, so 23:59 and 00:01 on the next day differ by 1 although
        // they are two minutes apart.
        long nowJulianDay = Time.getJulianDay(nowTime.toMillis(true), nowTime.gmtoff);
        long messageTimeJulianDay = Time.getJulianDay(messageTime.toMillis(true), messageTime.gmtoff);

        // 0 means today and 1 means yesterday. Larger values are older days, and negative values
        // are days after now.
        int compare = (int) (nowJulianDay - messageTimeJulianDay);

        if (compare < 0) {
//            大于今天
            string = messageTime.month + 1 + monthString + messageTime.monthDay + dayString;
        } else if (compare == 0) {
//            今天
            string = formatDaySegment(messageTime);
        } else if (compare == 1) {
//            昨天
            string = formatYesterday(messageTime);
        } else if (nowTime.year == messageTime.year) {
//            今年
            string = messageTime.month + 1 + monthString + messageTime.monthDay + dayString;
        } else {
//            去年及以前
            String year = String.valueOf(messageTime.year);
            // A four-digit year keeps only its last two digits.
            if (year.length() > 2) {
                year = year.substring(2);
            }
            string = year + yearString + (messageTime.month + 1 + monthString);
        }

        return string;
    }

    @NonNull
    private static String formatYesterday(Time time) {
        int hour = time.hour; // 0-23
        int minute = time.minute;
        // Minutes are padded to two digits but hours are not, so 9 and 5 give "9:05".
        String result = String.format("%d:%02d", hour, minute);

        return String.format(Locale.US, getLocalizedString(R.string.live_feedback_yesterday_fmt), result);
    }

    @NonNull
    private static String formatDaySegment(Time time) {
        int hour = time.hour; // 0-23
        int minute = time.minute;

        String result = String.format("%d:%02d", hour, minute);
        // Hours 0-5, 6-11, 12-13, 14-17 and 18-23 each pick their own format string. For example,
        // 13:30 uses the noon format.
        if (0 <= hour && hour < 6) {
            // 凌晨
            return String.format(Locale.US, getLocalizedString(R.string.live_feedback_daybreak_fmt), result);
        } else if (6 <= hour && hour < 12) {
            // 早上
            return String.format(Locale.US, getLocalizedString(R.string.live_feedback_morning_fmt), result);
        } else if (12 <= hour && hour < 14) {
            // 中午
            return String.format(Locale.US, getLocalizedString(R.string.live_feedback_noon_fmt), result);
        } else if (14 <= hour && hour < 18) {
            // 下午
            return String.format(Locale.US, getLocalizedString(R.string.live_feedback_afternoon_fmt), result);
        } else {
            // 晚上
            return String.format(Locale.US, getLocalizedString(R.string.live_feedback_night_fmt), result);
        }
    }

    private static String getLocalizedString(@StringRes int resId) {
        Context context = BiliContext.getContext();
        // Without a context the format string is "", so the formatted result is also "".
        return context == null ? "" : context.getString(resId);
    }

}
