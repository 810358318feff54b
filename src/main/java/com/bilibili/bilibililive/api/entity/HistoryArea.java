/*
 * Adds an act_flag field to a base area; isActive is true only when the flag equals 1.
 */
package com.bilibili.bilibililive.api.entity;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * @brief 最近分区
 */
public class HistoryArea extends BaseLiveArea {

    @JSONField(name = "act_flag")
    public int actFlag = 0;

    public boolean isActive() {
        return actFlag == 1;
    }
}
