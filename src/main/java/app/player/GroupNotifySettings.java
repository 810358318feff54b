/*
 * Keeps group notification settings and counters. The on/off switch and a stored count live in
 * ImKeyValueStore under keys 16 and 17. The comment, at and like counts live in one shared
 * preferences file, with keys prefixed by the current account's mid so each account keeps its own
 * counts.
 */
package app.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bilibili.lib.account.BiliAccount;
import com.bilibili.xpref.XprefManager;

public class GroupNotifySettings {

    public static boolean isGroupNotifyEnabled() {
        // key 16: group notify switch
        String status = ImKeyValueStore.getValue(16L);
        // A missing or empty value gives false, "1" gives true and "0" gives false. Any other text
        // keeps the initial true; for example "2" gives true.
        boolean enabled = true;
        if (TextUtils.isEmpty(status)) {
            enabled = false;
        } else if (status.equals("1")) {
            enabled = true;
        } else if (status.equals("0")) {
            enabled = false;
        }
        return enabled;
    }


    public static void setGroupNotifyEnabled(boolean enabled) {
        ImKeyValueStore.putValue(16L, enabled ? "1" : "0");
    }

    public static int getStoredCount(int serverCount) {
        // key 17: stored group count
        String value = ImKeyValueStore.getValue(17L);
        // serverCount is returned when nothing is stored or parsing fails; a stored "abc" is
        // reported and serverCount comes back.
        int count = serverCount;
        if (!TextUtils.isEmpty(value)) {
            try {
                count = Integer.parseInt(value);
            } catch (Exception e) {
                ErrorReporter2.report(e);
            }
        }

        return count;
    }

    public static void setStoredCount(int count) {
        ImKeyValueStore.putValue(17L, count + "");
    }

    public static void setCommentCount(Context context, int count) {
        BiliAccount account = BiliAccount.getInstance(context);
        putInt(context, account.getMid(), context.getString(SettingsRes.string.pref_key_group_comment), count);
    }

    public static int getCommentCount(Context context) {
        BiliAccount account = BiliAccount.getInstance(context);
        return getInt(context, account.getMid(), context.getString(SettingsRes.string.pref_key_group_comment), 0);
    }

    public static void setAtCount(Context context, int count) {
        BiliAccount account = BiliAccount.getInstance(context);
        putInt(context, account.getMid(), context.getString(SettingsRes.string.pref_key_group_at), count);
    }

    public static int getAtCount(Context context) {
        BiliAccount account = BiliAccount.getInstance(context);
        return getInt(context, account.getMid(), context.getString(SettingsRes.string.pref_key_group_at), 0);
    }

    public static void setLikeCount(Context context, int count) {
        BiliAccount account = BiliAccount.getInstance(context);
        putInt(context, account.getMid(), context.getString(SettingsRes.string.pref_key_group_like), count);
    }

    public static int getLikeCount(Context context) {
        BiliAccount account = BiliAccount.getInstance(context);
        return getInt(context, account.getMid(), context.getString(SettingsRes.string.pref_key_group_like), 0);
    }

    /**
     * The preference key is the mid followed by the key string, so mid 42 and key "x" give "42x".
     * apply() writes in the background.
     */
    public static void putInt(Context context, long mid, String key, int value) {
        SharedPreferences sp = XprefManager.getSharedPreferences(context, "bili_main_settings_preferences");
        sp.edit().putInt(mid + key, value).apply();
    }

    public static int getInt(Context context, long mid, String key, int value) {
        SharedPreferences sp = XprefManager.getSharedPreferences(context, "bili_main_settings_preferences");
        return sp.getInt(mid + key, value);
    }

}
