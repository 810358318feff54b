package tv.danmaku.bili.ui.author;

import tv.danmaku.bili.ui.author.api.BiliUserSpaceSetting;

/**
 * Process-wide static slot. It is null until set and after clearSetting, so readers must handle
 * null.
 */
public class SpaceSettingHolder {

    private static BiliUserSpaceSetting setting;

    public static BiliUserSpaceSetting getSetting() {
        return setting;
    }

    public static void setSetting(BiliUserSpaceSetting setting) {
        SpaceSettingHolder.setting = setting;
    }

    public static void clearSetting() {
        setSetting(null);
    }
}
