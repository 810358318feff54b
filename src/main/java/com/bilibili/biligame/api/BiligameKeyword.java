package com.bilibili.biligame.api;

import android.support.annotation.Keep;

/**
 * 首页推荐关键词
 */
@Keep
public class BiligameKeyword {
    /**
     * 关键字
     */
    public String keyword;
}
