/*
 * Thin static accessors over BiliPreferences for the stats module: a first-record flag plus three
 * stored longs, namely an accumulate value, a last restart time and an accumulate value at start.
 */
package com.bilibili.networkstats;

import android.content.Context;

import com.bilibili.base.BiliPreferences;

class NetworkStatsPrefs {

    /**
     * Reads true until clearFirstRecord has stored false; nothing here sets it back to true.
     */
    public static boolean isFirstRecord(Context context) {
        return BiliPreferences.getInstance(context).getBoolean("first_record_net_stats", true);
    }

    public static void clearFirstRecord(Context context) {
        BiliPreferences.getInstance(context).setBoolean("first_record_net_stats", false);
    }

    public static void setAccumulate(Context context, long accumulate) {
        BiliPreferences.getInstance(context).setLong("accumulate_network_stats", accumulate);
    }

    /**
     * Unset values read as 0, as with the other two long getters, so a stored 0 cannot be told
     * apart from never written.
     */
    public static long getAccumulate(Context context) {
        return BiliPreferences.getInstance(context).getLong("accumulate_network_stats", 0L);
    }

    public static void setLastRestartTime(Context context, long time) {
        BiliPreferences.getInstance(context).setLong("last_restart_time", time);
    }

    public static long getLastRestartTime(Context context) {
        return BiliPreferences.getInstance(context).getLong("last_restart_time", 0L);
    }

    public static void setAccumulateWhenStart(Context context, long accumulate) {
        BiliPreferences.getInstance(context).setLong("accumulate_when_start", accumulate);
    }

    public static long getAccumulateWhenStart(Context context) {
        return BiliPreferences.getInstance(context).getLong("accumulate_when_start", 0L);
    }
}
