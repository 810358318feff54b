package com.bilibili.biligame.api;

import android.support.annotation.Keep;

/**
 * A recommended collection in the attention list.
 */
@Keep
public class RecommendCollectionInfo {
    public String id;
    public String title;
}
