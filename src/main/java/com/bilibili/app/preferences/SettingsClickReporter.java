/*
 * Reports clicks on settings entries to InfoEyes as "settings_option_edit_click". Each preference
 * key is translated into an option code from a static map that is filled lazily. Empty keys and
 * keys without a code send nothing. The danmaku settings entry also sends a click through
 * EventReporter2.
 */
package com.bilibili.app.preferences;

import android.content.Context;
import android.text.TextUtils;

import app.player.EventReporter2;

import com.bilibili.lib.infoeyes.InfoEyesManager;

import java.util.HashMap;
import java.util.Map;

import tv.danmaku.android.log.BLog;

class SettingsClickReporter {
    /**
     * Maps each resolved preference key string to its option code.
     */
    private static final Map<String, String> optionCodes = new HashMap<>();

    public static void reportOptionClick(Context ctx, String pref) {
        if (!TextUtils.isEmpty(pref)) {
            // ctx must be non-null while the map is still empty, because filling it calls
            // ctx.getString; the null check further down matters only once the map is filled.
            initOptionCodes(ctx);
            String code = optionCodes.get(pref);
            if (!TextUtils.isEmpty(code)) {
                InfoEyesManager.getInstance().report(false, "000225", "settings_option_edit_click", "click", code);
                BLog.dfmt("pref.report", "settings_option_edit_click->%s", code);
                if (ctx != null && TextUtils.equals(pref, ctx.getString(R.string.pref_key_screen_danmakuPref))) {
                    EventReporter2.reportClick(true, "main.setting.dm-setting.0.click");
                }
            }
        }
    }

    private static void initOptionCodes(Context ctx) {
        // The isEmpty check fills the map only on the first call. Code "10" is never assigned, and
        // logout uses "0".
        if (optionCodes.isEmpty()) {
            optionCodes.put(ctx.getString(R.string.pref_key_person_info), "1");
            optionCodes.put(ctx.getString(R.string.pref_key_security_privacy), "2");
            optionCodes.put(ctx.getString(R.string.pref_key_shopping_info), "3");
            optionCodes.put(ctx.getString(R.string.pref_key_play_setting), "4");
            optionCodes.put(ctx.getString(R.string.pref_key_screen_codecPref), "5");
            optionCodes.put(ctx.getString(R.string.pref_key_screen_danmakuPref), "6");
            optionCodes.put(ctx.getString(R.string.pref_key_screen_downloadPref), "7");
            optionCodes.put(ctx.getString(R.string.pref_key_screen_bangumi), "8");
            optionCodes.put(ctx.getString(R.string.pref_key_screen_pushPref), "9");
            optionCodes.put(ctx.getString(R.string.pref_key_clear_storage), "11");
            optionCodes.put(ctx.getString(R.string.pref_key_advanced_other), "12");
            optionCodes.put(ctx.getString(R.string.pref_key_feed_back), "13");
            optionCodes.put(ctx.getString(R.string.pref_key_help_preferences), "14");
            optionCodes.put(ctx.getString(R.string.pref_key_logout), "0");
        }
    }
}
