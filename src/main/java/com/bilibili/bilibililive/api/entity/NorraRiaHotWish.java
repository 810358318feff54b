/*
 * Wraps a list of strings that fastjson parses from the JSON key list.
 */
package com.bilibili.bilibililive.api.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class NorraRiaHotWish {
    @JSONField(name = "list")
    public List<String> mList;
}
