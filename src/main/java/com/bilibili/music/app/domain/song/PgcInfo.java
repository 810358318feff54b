/*
 * Fastjson-bound holder for a song's PgcInfo fields: the chn_tieup, chn_title and pgc_menu keys
 * map onto renamed fields and the rest bind by name; strings default to empty and the menu to
 * null.
 */
package com.bilibili.music.app.domain.song;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.music.app.domain.menus.MenuListPage;

@Keep
public class PgcInfo {
    @JSONField(name = "chn_tieup")
    public String tieupCHN = "";
    @JSONField(name = "chn_title")
    public String titleCHN = "";


    @JSONField(name = "pgc_menu")
    public MenuListPage.Menu pgcMenu = null;

    public String singers = "";
    public String tieup = "";
    public String pgcintro = "";
}
