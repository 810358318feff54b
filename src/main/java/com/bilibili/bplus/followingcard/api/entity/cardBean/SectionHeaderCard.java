/*
 * Carries one image address, read from the JSON key image into displayUrl.
 */
package com.bilibili.bplus.followingcard.api.entity.cardBean;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 我关注页面小节头部
 */
@Keep
public class SectionHeaderCard {

    @Nullable
    @JSONField(name = "image")
    public String displayUrl;

}
