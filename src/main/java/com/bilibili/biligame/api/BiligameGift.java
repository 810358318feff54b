/*
 * Holds one gift pack entry read from JSON. It has helpers that turn the string received flag into
 * a boolean and compare the code start time with a given moment.
 */
package com.bilibili.biligame.api;

import app.player.ErrorReporter2;

import com.alibaba.fastjson.annotation.JSONField;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class BiligameGift {
    /**
     * 礼包信息表ID
     */
    @JSONField(name = "gift_info_id")
    public String giftInfoId;

    /**
     * 礼包名称
     */
    @JSONField(name = "name")
    public String name;

    @JSONField(name = "game_base_id")
    public String gameBaseId;

    /**
     * 我是否已领取礼包
     * 1 已领取，0未领取
     */
    @JSONField(name = "received")
    public String received;

    /**
     * 剩余数量
     */
    @JSONField(name = "remain")
    public int remain;

    /**
     * 礼包简介
     */
    @JSONField(name = "gift_info")
    public String giftInfo;

    @JSONField(name = "code_begin_time")
    public String codeBeginTime;

    public boolean isReceived() {
        // True only for the exact string "1"; null, "0" or any other value counts as not received.
        return "1".equals(received);
    }

    public void setReceived(boolean on) {
        this.received = on ? "1" : "0";
    }

    /**
     * 激活开始时间是否晚于给定时间（不大于0时取当前时间）
     */
    public boolean isCodeBeginAfter(long v) {
        try {
            // Parses codeBeginTime as yyyy-MM-dd HH:mm:ss in the default time zone. A v of 0 or
            // below means now, so isCodeBeginAfter(0) asks whether codes start in the future. A
            // parse failure is reported and gives false.
            long ts = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).parse(codeBeginTime).getTime();
            return ts > (v <= 0 ? System.currentTimeMillis() : v);
        } catch (ParseException e) {
            ErrorReporter2.report(e);
        }
        return false;
    }

}
