/*
 * Holds one entry of the recent charge ranking: user mid, uname and avatar, the aid and title,
 * ctime as a string, and the elec_num count.
 */
package com.bilibili.upper.api.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class Charge {
    public long mid;
    public long aid;
    public String title;
    public String ctime;
    @JSONField(name = "elec_num")
    public long elecNum;
    public String uname;
    public String avatar;
}
