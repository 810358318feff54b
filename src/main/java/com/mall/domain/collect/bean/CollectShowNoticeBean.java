/*
 * Notice block of a favorited show, read from the JSON key bulletin: a title and a jump_url link
 * target.
 */
package com.mall.domain.collect.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
@SuppressWarnings("unused")
public class CollectShowNoticeBean {

    public String title = null;
    @JSONField(name = "jump_url")
    public String jumpUrl = null;
}
