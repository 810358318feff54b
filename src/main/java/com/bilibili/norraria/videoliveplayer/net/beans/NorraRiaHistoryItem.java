package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A live API answer (see LiveApiClient): a room in the viewer's watch history: cover, title,
 * anchor, area tag, live state, when it was watched (seconds) and the link that opens it. The list
 * sets dateType: 0 today, 1 yesterday, 2 earlier.
 */
@Keep
public class NorraRiaHistoryItem {
    @JSONField(name = "cover")
    public String cover;
    @JSONField(name = "title")
    public String title;
    @JSONField(name = "name")
    public String name;
    @JSONField(name = "tag_name")
    public String tagName;
    @JSONField(name = "live_status")
    public int liveStatus;
    @JSONField(name = "view_at")
    public long viewAt;
    @JSONField(name = "uri")
    public String uri;
    @JSONField(name = "history")
    public RoomId roomId;

    @JSONField(serialize = false, deserialize = false)
    public int dateType;

    /** The watched room's id (oid). */
    @Keep
    public static class RoomId {
        @JSONField(name = "oid")
        public long oid;
    }
}
