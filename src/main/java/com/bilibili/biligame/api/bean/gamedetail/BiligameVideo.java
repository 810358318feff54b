package com.bilibili.biligame.api.bean.gamedetail;

import android.support.annotation.Keep;

import java.util.List;

/**
 * A game's videos.
 */
@Keep
public class BiligameVideo {
    public List<BiligameVideoInfo> videoList;
}
