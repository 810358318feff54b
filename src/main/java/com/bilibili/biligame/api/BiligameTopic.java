package com.bilibili.biligame.api;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 游戏中心专题
 */
@Keep
public class BiligameTopic {

    /**
     * 专题图片
     */
    @JSONField(name = "cover_image")
    public String cover;
    /**
     * 专题标题
     */
    @JSONField(name = "article_title")
    public String title;
    /**
     * 专题文章Id
     */
    @JSONField(name = "article_id")
    public String articleid;
    /**
     * 期数
     */
    public int issue;
}
