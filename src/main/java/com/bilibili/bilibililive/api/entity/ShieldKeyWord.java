/*
 * Keyword list parsed by fastjson from the items key; @Keep stops code shrinking from removing the
 * class.
 */
package com.bilibili.bilibililive.api.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class ShieldKeyWord {
    @JSONField(name = "items")
    public List<String> shieldKeyWordList;
}
