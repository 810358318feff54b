package com.bilibili.biligame.api;

import android.support.annotation.Keep;

/**
 * A recommended collection of the recommend list, by its id.
 */
@Keep
public class BiligameRecommendCollection {
    public String id;
}
