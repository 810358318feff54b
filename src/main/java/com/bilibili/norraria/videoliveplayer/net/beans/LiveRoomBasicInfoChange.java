package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/** The socket's room change notice: the room's new title and area. */
@Keep
public class LiveRoomBasicInfoChange implements Serializable {
    @JSONField(name = "title")
    public String title;
    @JSONField(name = "area_id")
    public long areaId;
    @JSONField(name = "area_name")
    public String areaName;
    @JSONField(name = "parent_area_id")
    public long parentAreaId;
    @JSONField(name = "parent_area_name")
    public String parentAreaName;
}
