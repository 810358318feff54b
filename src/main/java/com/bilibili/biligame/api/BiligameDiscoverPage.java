package com.bilibili.biligame.api;

import android.support.annotation.Keep;

import java.util.List;

/**
 * A section of the discover page: a named collection of games.
 */
@Keep
public class BiligameDiscoverPage {
    public int type;
    public long typeId;
    public String name;
    public String subTitle;
    public List<BiligameDiscoverGame> gameList;
}
