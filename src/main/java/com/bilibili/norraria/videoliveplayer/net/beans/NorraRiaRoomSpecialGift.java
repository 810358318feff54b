package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.lotteryinfo.LiveRoomLotteryInfo;

/** A special gift shown in the room (a room broadcast): the gift storm (gift 39), started or ended. */
@Keep
public class NorraRiaRoomSpecialGift {
    @JSONField(name = "39")
    public Storm mNewGift39;

    /** The storm as the room's lottery info gives it. */
    public LiveRoomLotteryInfo.Storm transform() {
        LiveRoomLotteryInfo.Storm storm = new LiveRoomLotteryInfo.Storm();
        if (mNewGift39 != null) {
            storm.id = mNewGift39.mId;
            storm.stormGifUrl = mNewGift39.mStormGif;
            storm.balanceTime = mNewGift39.mTime;
            storm.joined = mNewGift39.mHasJoined;
        }
        return storm;
    }

    @Keep
    public static class Storm {
        @JSONField(name = "id")
        public long mId;
        @JSONField(name = "action")
        public String mAction;
        @JSONField(name = "storm_gif")
        public String mStormGif;
        @JSONField(name = "time")
        public int mTime;
        @JSONField(name = "hasJoined")
        public int mHasJoined;
    }
}
