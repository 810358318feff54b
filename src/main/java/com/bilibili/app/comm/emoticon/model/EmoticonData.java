package com.bilibili.app.comm.emoticon.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;
import java.util.Map;

/** The reply emoticon list: the VIP and free packages, and the old names mapped to current ones. */
public class EmoticonData {
    @JSONField(name = "vip")
    public List<EmoticonPkg> vip;

    @JSONField(name = "free")
    public List<EmoticonPkg> free;

    @JSONField(name = "mapping")
    public Map<String, String> mapping;
}
