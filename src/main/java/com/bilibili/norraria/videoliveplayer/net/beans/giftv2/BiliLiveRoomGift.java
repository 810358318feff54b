package com.bilibili.norraria.videoliveplayer.net.beans.giftv2;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/** A live API answer (see LiveApiClient.getRoomGiftList): the gifts that the room's panel offers. */
@Keep
public class BiliLiveRoomGift {

    @JSONField(name = "list")
    public List<RoomGift> mList;

    /** A gift of the room's panel, by its gift id and its place there; the panel marks the one selected. */
    @Keep
    public static class RoomGift {
        @JSONField(name = "id")
        public long mId;
        @JSONField(name = "position")
        public int mPosition;
        @JSONField(serialize = false, deserialize = false)
        public boolean isSelected;
    }

    /** A gift of the older gift list, by its id. */
    @Keep
    public static class OldList {
        @JSONField(name = "id")
        public int mId;
    }
}
