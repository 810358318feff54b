package com.bilibili.bangumi.ui.page.entrance;

import com.bilibili.base.BiliContext;

/** The preference file of the bangumi pages' settings: the one the settings screen (TimelinePreferenceFragment) writes. */
public final class EntrancePrefs {

    private EntrancePrefs() {
    }

    public static String getPrefsName() {
        return BiliContext.getApplication().getPackageName() + "_preferences";
    }
}
