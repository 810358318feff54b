/*
 * Stores and reads the live user's profile and danmaku settings in one private SharedPreferences
 * file. Every method opens the file through getPrefs, so all of them need a non-null context
 * except getBubbleLevel, which returns 0 for null. Setters use apply, which updates the in-memory
 * values at once and writes to disk in the background. Getters supply their own defaults when a
 * key was never written.
 */
package com.bilibili.bililive.videoliveplayer.ui.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.jetbrains.annotations.Nullable;

public class LiveSettingsUtils {
    /**
     * True only for a stored 1; an unset key reads as -1 and 0 reads as false.
     */
    public static boolean isVipMonth(Context context){
        return getPrefs(context).getInt("is_vip_month", -1) == 1;
    }
    public static void setVipMonth(Context context, int monthVip){
        getPrefs(context).edit().putInt("is_vip_month", monthVip).apply();
    }
    public static boolean isVipYear(Context context){
        return getPrefs(context).getInt("is_vip_year", -1) == 1;
    }

    public static void setVipYear(Context context, int yearVip){
        getPrefs(context).edit().putInt("is_vip_year", yearVip).apply();
    }

    public static void setVipNoticeOpen(Context context, int vipNoticeOpen) {
        getPrefs(context).edit().putInt("is_vip_notice_open", vipNoticeOpen).apply();
    }

    @Nullable
    public static String getMedal(Context context){
        // putString with null removes the key, so a reset makes this return null again.
        return getPrefs(context).getString("medal", null);
    }

    public static void setMedal(Context context, String medal){
        getPrefs(context).edit().putString("medal", medal).apply();
    }

    @Nullable
    public static String getTitle(Context context) {
        return getPrefs(context).getString("title", null);
    }

    public static void setTitle(Context context, String title){
        getPrefs(context).edit().putString("title", title).apply();
    }

    /**
     * Strips the alpha byte; the unset default 0xffffffff reads back as 0x00ffffff.
     */
    public static int getDanmuColor(Context context){
        return 0x00ffffff & getPrefs(context).getInt("danmamu_color", 0xffffffff);
    }
    public static void setDanmuColor(Context context, int color){
        // Shift binds tighter than |, so this ORs in 0xff000000: 0x123456 is stored as 0xff123456
        // and read back by getDanmuColor as 0x123456.
        getPrefs(context).edit().putInt("danmamu_color", color | 0xff << 24).apply();
    }

    @Nullable
    public static String getUserNameColor(Context context) {
        return getPrefs(context).getString("user_name_color", null);
    }

    public static void setUserNameColor(Context context, String color) {
        getPrefs(context).edit().putString("user_name_color", color).apply();
    }

    public static int getBubbleLevel(Context context) {
        if (context != null) {
            return getPrefs(context).getInt("key_user_bubble_level", 0);
        }
        return 0;
    }

    public static void setBubbleLevel(Context context, int bubbleLevel) {
        getPrefs(context).edit().putInt("key_user_bubble_level", bubbleLevel).apply();
    }

    public static int getDanmuMode(Context context){
        // Defaults are mode 1 here and length 20 below, the same values UserInfoPersister writes
        // on reset.
        return getPrefs(context).getInt("danmamu_mode", 1);
    }
    public static void setDanmuMode(Context context, int mode){
        getPrefs(context).edit().putInt("danmamu_mode", mode).apply();
    }

    public static int getDanmuLength(Context context){
        return getPrefs(context).getInt("danmamu_length", 20);
    }

    public static void setDanmuLength(Context context, int length){
        getPrefs(context).edit().putInt("danmamu_length", length).apply();
    }

    public static void setGuardDanmuLevel(Context context, int guardDanmuLevel){
        getPrefs(context).edit().putInt("guard_danmamu_level", guardDanmuLevel).apply();
    }

    public static int getGuardDanmuLevel(Context context){
        return getPrefs(context).getInt("guard_danmamu_level", 0);
    }

    public static void setGuardNoticeTime(Context context, long uid,long roomId,long time){
        // The key is the prefix followed directly by uid and roomId, so uid 12 and room 345 give
        // key_user_buy_guard_notice_time12345.
        String key = "key_user_buy_guard_notice_time"+uid+roomId;
        getPrefs(context).edit().putLong(key, time).apply();
    }

    public static long getGuardNoticeTime(Context context, long uid,long roomId){
        String key = "key_user_buy_guard_notice_time"+uid+roomId;
        // Returns 0 when no time was stored for this pair.
        return getPrefs(context).getLong(key, 0);
    }

    @Nullable
    public static int[] getUserLevel(Context context){
        // Returns {level, color} only when both keys hold a value other than -1; otherwise null,
        // including before any setUserLevel call.
        SharedPreferences preferences = getPrefs(context);
        int level = preferences.getInt("user_level", -1);
        int levelColor = preferences.getInt("user_level_color", -1);
        if(level != -1 && levelColor != -1){
            return new int[]{level, levelColor};
        }
        return null;
    }

    public static void setUserLevel(Context context, int level, int color) {
        // Rejects negative levels and non-positive colors, so a color with the alpha byte set
        // (negative as an int) is never stored and the old pair stays; both keys are written in
        // one edit.
        if (level >= 0 && color > 0) {
            getPrefs(context).edit()
                    .putInt("user_level", level)
                    .putInt("user_level_color", color)
                    .apply();
        }
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("live_user_info", Context.MODE_PRIVATE);
    }

    public static void setHasGuardPrivilege(Context context, boolean hasGuardPrivilege){
        getPrefs(context).edit().putBoolean("user_has_guard_privilege", hasGuardPrivilege).apply();
    }

    public static boolean hasGuardPrivilege(Context context){
        return getPrefs(context).getBoolean("user_has_guard_privilege", false);
    }
}
