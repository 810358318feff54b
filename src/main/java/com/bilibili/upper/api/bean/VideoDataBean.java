/*
 * Maps a JSON reply whose code and data keys fill code and the points list of longs.
 */
package com.bilibili.upper.api.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class VideoDataBean {

    @JSONField(name = "code")
    public int code;
    @JSONField(name = "data")
    public List<Long> points;
}
