package com.bilibili.biligame.api;

import android.support.annotation.Keep;

/**
 * A recommended video of the recommend list, by its id.
 */
@Keep
public class BiligameRecommendVideo {
    public String id;
}
