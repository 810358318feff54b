package com.bilibili.studio.videoeditor.bgm.bgmlist.model;

import android.support.annotation.Keep;

import com.bilibili.studio.videoeditor.bgm.Bgm;
import com.bilibili.studio.videoeditor.bgm.BgmTab;

import java.util.List;

/** The music library's answer: the hot tab, the user's favourites and the other tabs. */
@Keep
public class BgmListQueryResultBean {
    public BgmTab hotBgms;
    public List<Bgm> fabBgms;
    public List<BgmTab> bgmTabs;
}
