/*
 * Holds a single integer, copy_forbidden, that fastjson parses from JSON.
 */
package com.bilibili.bplus.painting.api.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class PaintingGrantSetting {

    @JSONField(name = "copy_forbidden")
    public int copyForbidden;

}
