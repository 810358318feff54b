/*
 * Holds report fields shared by the normal and abnormal first-frame details, which extend it;
 * fastjson writes each under its annotated key.
 */
package com.bilibili.norraria.blps.liveplayer.report.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class LiveFirstFrameDetail {

    @JSONField(name = "start")
    public long startTime;

    @JSONField(name = "total")
    public long total;

    @JSONField(name = "type")
    public int type;

    @JSONField(name = "jump_from")
    public int jumpFrom;

    @JSONField(name = "session_id")
    public String sessionId;

}
