package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * A live API answer (see LiveApiClient.getUnLiveRooms): a page of the followed anchors who are not
 * live, their count, whether more pages follow (1) and how many followed users have no room.
 */
@Keep
public class NorraRiaAttentionClose {
    @JSONField(name = "has_more")
    public int mHasMore;
    @JSONField(name = "total_count")
    public int mCount;
    @JSONField(name = "rooms")
    public List<LiveAttentionClose> mAttentions;
    @JSONField(name = "no_room_count")
    public int mNoRoomCount;
}
