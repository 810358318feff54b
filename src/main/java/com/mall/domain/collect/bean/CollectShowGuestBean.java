/*
 * Guest block of a favorited show: the list of guest names and a jump_url link target.
 */
package com.mall.domain.collect.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
@SuppressWarnings("unused")
public class CollectShowGuestBean {

    @JSONField(name = "guest_name")
    public List<String> guestName = null;
    @JSONField(name = "jump_url")
    public String jumpUrl = null;

}
