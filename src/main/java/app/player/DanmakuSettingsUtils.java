package app.player;

import android.content.Context;

import com.bilibili.norraria.blps.playerwrapper.context.PlayerFeatureConfig;

import tv.danmaku.biliplayer.basic.context.BaseDanmakuParams;

/** Keeps a danmaku option that the live player took, under its preference key, for later plays. */
public final class DanmakuSettingsUtils {
    private DanmakuSettingsUtils() {
    }

    public static void applyDanmakuSetting(Context context, BaseDanmakuParams params, PlayerFeatureConfig prefs,
                                           String key, Object value) {
        if (context == null || prefs == null || key == null || value == null) {
            return;
        }
        prefs.setConfig(context, key, value);
    }
}
