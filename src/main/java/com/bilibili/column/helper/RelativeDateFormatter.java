package com.bilibili.column.helper;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The column's times: relative to now as the video pages show them, or as a date. */
public final class RelativeDateFormatter {

    private RelativeDateFormatter() {
    }

    /** "just now", "5 minutes ago", "yesterday", a day of this year, or a date. */
    public static String formatRelativeTime(Context context, long millis) {
        return tv.danmaku.bili.ui.video.helper.RelativeDateFormatter.INSTANCE.formatRelativeTime(context, millis,
                System.currentTimeMillis());
    }

    /** The day: 2020-03-01. */
    public static String formatRelativeTimeAlt(Context context, long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(millis));
    }

    /** The day and time: 2020-03-01 14:05. */
    public static String formatShortDateTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
    }
}
