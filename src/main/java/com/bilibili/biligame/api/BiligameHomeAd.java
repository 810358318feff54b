package com.bilibili.biligame.api;

import android.support.annotation.Keep;

/**
 * The home page's pop-up ad: a picture and where it leads (a link, or a game's page).
 */
@Keep
public class BiligameHomeAd {
    public int baseGameId;
    public String adLink;
    public String name;
    public String adImage;
}
