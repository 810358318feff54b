/*
 * Holds the full detail of one gift pack read from JSON, including the user's own code and its
 * validity window. It can check whether that window has not opened yet.
 */
package com.bilibili.biligame.api;

import app.player.ErrorReporter2;

import com.alibaba.fastjson.annotation.JSONField;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class BiligameGiftDetail {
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

    /**
     * 游戏基础信息表ID
     */
    @JSONField(name = "game_base_id")
    public String gameBaseId;

    /**
     * 游戏名称
     */
    @JSONField(name = "game_name")
    public String gameName;

    /**
     * 游戏缩写
     */
    @JSONField(name = "expanded_name")
    public String expandedName;

    /**
     * 游戏图标
     */
    @JSONField(name = "game_icon")
    public String gameIcon;

    /**
     * 我的激活码
     */
    @JSONField(name = "gift_code")
    public String giftCode;

    /**
     * 激活时间起
     */
    @JSONField(name = "code_begin_time")
    public String codeBeginTime;

    /**
     * 激活时间止
     */
    @JSONField(name = "code_end_time")
    public String codeEndTime;

    /**
     * 安装包名
     */
    @JSONField(name = "android_pkg_name")
    public String androidPkgName;

    /**
     * 激活开始时间是否晚于给定时间（不大于0时取当前时间）
     */
    public boolean isCodeBeginAfter(long v) {
        try {
            // codeBeginTime is parsed as yyyy-MM-dd HH:mm:ss in the default time zone and compared
            // with v, or with the current time when v is 0 or negative. For example, v = 1000 asks
            // whether the start is later than 1000 ms after the epoch.
            long ts = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).parse(codeBeginTime).getTime();
            return ts > (v <= 0 ? System.currentTimeMillis() : v);
        } catch (ParseException e) {
            // Unparseable text is passed to ErrorReporter2.report and the method falls through to
            // false, so a bad date reads as already started.
            ErrorReporter2.report(e);
        }
        return false;
    }
}
