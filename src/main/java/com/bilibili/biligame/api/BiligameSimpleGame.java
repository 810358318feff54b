package com.bilibili.biligame.api;

import android.support.annotation.Keep;

/**
 * A game by its package: what the update and download checks read.
 */
@Keep
public class BiligameSimpleGame {
    public int gameBaseId;
    public String gameName;
    public String expandedName;
    public String icon;
    public String androidPkgName;
    public long androidPkgVer;
    
        public long getPkgVer() {
            return androidPkgVer;
        }
}
