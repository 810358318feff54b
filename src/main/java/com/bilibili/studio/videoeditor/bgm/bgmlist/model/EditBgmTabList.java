/*
 * Wraps a list of BgmTab in a Bgm subtype, so a whole tab list can be stored as one entry wherever
 * a Bgm is expected; it adds no Bgm fields of its own.
 */
package com.bilibili.studio.videoeditor.bgm.bgmlist.model;

import com.bilibili.studio.videoeditor.bgm.Bgm;
import com.bilibili.studio.videoeditor.bgm.BgmTab;

import java.util.List;

public class EditBgmTabList extends Bgm {

    private List<BgmTab> mBgmTabList;

    public EditBgmTabList(List<BgmTab> bgmTabList) {
        mBgmTabList = bgmTabList;
    }

    public List<BgmTab> getBgmTabList() {
        return mBgmTabList;
    }
}
