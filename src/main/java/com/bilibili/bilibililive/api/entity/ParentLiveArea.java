/*
 * Parent live area mapped by fastjson from the id, name and list keys, holding its child areas.
 */
package com.bilibili.bilibililive.api.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class ParentLiveArea {
    @JSONField(name = "id")
    public long areaId;
    @JSONField(name = "name")
    public String areaName;
    @JSONField(name = "list")
    public List<BaseLiveArea> areas;

    /**
     * Requires areas to be non-null; overwrites every child's parentName.
     */
    public void applyNameToItems() {
        for (BaseLiveArea area : areas) {
            area.parentName = areaName;
        }
    }

    public boolean isGameArea() {
        return "游戏".equals(areaName);
    }
}
