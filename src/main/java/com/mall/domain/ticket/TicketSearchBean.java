/*
 * One user found by uid: the uid, an avatar image URL from "face", and a name.
 */
package com.mall.domain.ticket;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 搜索可转赠用户数据
 */
@Keep
public class TicketSearchBean {
    @JSONField(name = "uid")
    public String uid;
    @JSONField(name = "face")
    public String headIcon;
    @JSONField(name = "name")
    public String name;
}
