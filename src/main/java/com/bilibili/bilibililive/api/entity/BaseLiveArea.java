package com.bilibili.bilibililive.api.entity;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A live area that a stream is started in, with the name of the parent area that holds it (set by
 * ParentLiveArea.applyNameToItems for the areas of a list).
 */
public class BaseLiveArea {
    @JSONField(name = "id")
    public long areaId;
    @JSONField(name = "name")
    public String areaName;
    @JSONField(name = "parent_name")
    public String parentName;

    public String getName() {
        return areaName;
    }
}
