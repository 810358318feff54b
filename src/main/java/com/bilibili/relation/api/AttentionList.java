/*
 * Blacklist response body: the entries in list, plus the string from re_version.
 */
package com.bilibili.relation.api;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class AttentionList {
    @JSONField(name = "re_version")
    public String hashVersion;
    public List<Attention> list;
}
