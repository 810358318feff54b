/*
 * Trace payload for a live room card. The show and click helpers record positions, then copy the
 * host id, room id and two area ids from a LiveRoom.
 */
package com.bilibili.bplus.followingcard.trace;

import android.support.annotation.Keep;

import com.bilibili.bplus.followingcard.api.entity.LiveRoom;

/**
 * 正在直播的详细信息
 */
@Keep
public class LiveRoomTraceMsg {
    public int position_show;   //直播间卡片的位置

    public int position_click;  // 直播间卡片的点击以Live卡片为单位的位置

    public int position_total;   //Live卡片的总数

    public int position_view;   //点击直播卡片底部直播间的位置

    public long upid;           //Live卡片的主播的id

    public long roomid;         //Live卡片的直播间id

    public long area_id;        //直播间第一层分区id

    public long subarea_id;      //直播间第二层分区id

    /**
     * Leaves the click fields as they were, so reusing one instance carries earlier click
     * positions along.
     */
    public void LiveRoomShowMsg(int position_show, int position_total, LiveRoom liveRoom) {
        this.position_show = position_show;
        this.position_total = position_total;
        baseMsg(liveRoom);
    }

    public void LiveRoomClickMsg(int position_click, int position_view, int position_total, LiveRoom liveRoom) {
        this.position_click = position_click;
        this.position_total = position_total;
        this.position_view = position_view;
        baseMsg(liveRoom);
    }

    private void baseMsg(LiveRoom liveRoom) {
        // liveRoom must be non-null; area_id takes the parent area id and subarea_id takes the
        // area id itself.
        this.upid = liveRoom.uid;
        this.roomid = liveRoom.roomId;
        this.area_id = liveRoom.areaV2parentId;
        this.subarea_id = liveRoom.areaV2id;
    }
}
