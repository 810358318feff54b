package com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** The room's first facts: ids, the anchor, the title, the area and the live state (see LiveApiClient). */
@Keep
public class NorraRiaRoomEssentialInfo {
    @JSONField(name = "room_id")
    public long roomId;

    @JSONField(name = "short_id")
    public long shortId;

    @JSONField(name = "uid")
    public long uid;

    @JSONField(name = "title")
    public String title;

    @JSONField(name = "cover")
    public String cover;

    /** A frame of the stream, the picture a room without a cover is shared with. */
    @JSONField(name = "keyframe")
    public String keyFrame;

    /** The anchor's tags, comma-separated. */
    @JSONField(name = "tags")
    public String tags;

    @JSONField(name = "description")
    public String description;

    @JSONField(name = "pendants")
    public Pendants pendants;

    @JSONField(name = "area_id")
    public long areaId;

    @JSONField(name = "parent_area_id")
    public long parentAreaId;

    @JSONField(name = "area_name")
    public String areaName;

    @JSONField(name = "parent_area_name")
    public String parentAreaName;

    /** Whether the room is in a PK (pk_status, 1 open). */
    @JSONField(name = "pk_status")
    public int pkStatus;

    public boolean isPkOpen() {
        return pkStatus == 1;
    }

    /** 0 preparing, 1 live, 2 round videos. */
    @JSONField(name = "live_status")
    public int liveStatus;

    @JSONField(name = "live_start_time")
    public long liveStartTime;

    /** 1 for a vertical room. */
    @JSONField(name = "live_screen_type")
    public int liveScreenType;

    @JSONField(name = "special_type")
    public int specialType;

    @JSONField(name = "up_session")
    public String upSession;

    @JSONField(name = "online")
    public long online;

    public boolean isVerticalType() {
        return liveScreenType == 1;
    }

    /** The anchor's avatar frame in the room. */
    @Keep
    public static class Pendants {
        @JSONField(name = "frame")
        public Frame frame;
    }

    @Keep
    public static class Frame {
        @JSONField(name = "value")
        public String value;
    }
}
