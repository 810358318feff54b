package com.bilibili.biligame.api.bean.gamedetail;

import android.support.annotation.Keep;

import java.util.List;

/**
 * A game's popular videos, as its detail page shows them.
 */
@Keep
public class HotVideoGroup {
    public String title;
    public List<BiligameVideoInfo> videos;
}
