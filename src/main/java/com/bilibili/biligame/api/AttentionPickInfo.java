package com.bilibili.biligame.api;

import android.support.annotation.Keep;

import java.util.List;

/**
 * A pick of the attention list: a game's video collection.
 */
@Keep
public class AttentionPickInfo {
    public String id;
    public String title;
    public String gameName;
    public int gameBaseId;
    public String cover;
    public String typeName;
    public String subTypeName;
    public String extra;
    public long watchCount;
    public List<BiligameVideo2> videos;
}
