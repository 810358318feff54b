package com.bilibili.music.app.domain.menus;

import android.support.annotation.Keep;

import java.util.List;

/** A menu's (or album's) description page: what its info answer gives (type 5 is an album). */
@Keep
public class MenuInfo {
    public String title;
    public String intro;
    public String coverUrl;
    public int type;
    public int menuAttr;
    public String uname;
    public List<MenuCategory.MenuSubCategory> tags;
    /** An album's artists, source work, publisher and publishing time (in seconds). */
    public String mbnames;
    public String originalWorks;
    public String publisher;
    public long pubTime;
}
