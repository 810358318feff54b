/*
 * Wraps a single BgmTab in a Bgm subtype so a tab can sit as one entry among Bgm items.
 */
package com.bilibili.studio.videoeditor.bgm.bgmlist.model;

import com.bilibili.studio.videoeditor.bgm.Bgm;
import com.bilibili.studio.videoeditor.bgm.BgmTab;

public class EditBgmTabSep extends Bgm {

    private BgmTab mBgmTab;

    public EditBgmTabSep(BgmTab bgmTab) {
        mBgmTab = bgmTab;
    }

    /**
     * A null tab yields an empty name rather than throwing.
     */
    public String getTabName() {
        return mBgmTab == null ? "" : mBgmTab.name;
    }

    public BgmTab getBgmTab() {
        return mBgmTab;
    }
}
