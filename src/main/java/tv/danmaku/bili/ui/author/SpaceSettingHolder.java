/*
 * Keeps one process-wide space setting in a static field that any caller can read, replace or
 * clear. getSetting returns null until something is set.
 */
package tv.danmaku.bili.ui.author;

import com.bilibili.app.preferences.api.space.PreferenceBiliUserSpaceSetting;

public class SpaceSettingHolder {

    private static PreferenceBiliUserSpaceSetting setting;

    public static PreferenceBiliUserSpaceSetting getSetting() {
        return setting;
    }

    public static void setSetting(PreferenceBiliUserSpaceSetting setting) {
        SpaceSettingHolder.setting = setting;
    }

    public static void clearSetting() {
        setSetting(null);
    }
}
