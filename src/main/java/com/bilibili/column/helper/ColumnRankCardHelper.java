package com.bilibili.column.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Whether the column home's recommended tab shows the rank card: the home screen keeps the time it
 * was left, and the card shows again once a day has passed since (or the first time).
 */
public final class ColumnRankCardHelper {

    public static final ColumnRankCardHelper INSTANCE = new ColumnRankCardHelper();

    private static final String PREFS = "bili_column_preference";
    private static final String KEY_LEAVE_TIME = "rank_card_leave_time";
    private static final long INTERVAL = 24 * 60 * 60 * 1000L;

    private ColumnRankCardHelper() {
    }

    public boolean canShowRankCard(Context context) {
        long left = prefs(context).getLong(KEY_LEAVE_TIME, 0);
        return left == 0 || System.currentTimeMillis() - left >= INTERVAL;
    }

    public void saveCurTime(Context context) {
        prefs(context).edit().putLong(KEY_LEAVE_TIME, System.currentTimeMillis()).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
