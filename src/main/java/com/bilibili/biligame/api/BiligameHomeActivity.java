package com.bilibili.biligame.api;

import android.support.annotation.Keep;

/**
 * 首页活动
 */
@Keep
public class BiligameHomeActivity {
    /**
     * 广告图片
     */
    public String image;
    /**
     * 跳转链接
     */
    public String url;
}
