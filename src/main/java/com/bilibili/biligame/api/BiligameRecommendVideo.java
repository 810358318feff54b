package com.bilibili.biligame.api;

import android.support.annotation.Keep;

/**
 * A recommended video of the recommend list: the attention list's video with its id.
 */
@Keep
public class BiligameRecommendVideo extends RecommendVideoInfo {
    public String id;
}
