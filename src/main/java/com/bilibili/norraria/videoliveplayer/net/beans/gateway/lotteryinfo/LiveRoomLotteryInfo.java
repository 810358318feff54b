package com.bilibili.norraria.videoliveplayer.net.beans.gateway.lotteryinfo;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaGuardLottery;
import com.bilibili.norraria.videoliveplayer.net.beans.lottery.NorraRiaLotteryInfo;
import com.bilibili.norraria.videoliveplayer.net.beans.lottery.LiveDanmakuLottery;
import com.bilibili.norraria.videoliveplayer.net.beans.lottery.NorraRiaPKLottery;
import com.bilibili.norraria.videoliveplayer.net.beans.livebox.BiliLiveboxStatus;

import java.util.ArrayList;

/** A live API answer (see LiveApiClient): the room's running lotteries: PK, gift, guard and danmaku ones, the silver box, the storm and the gold box. */
@Keep
public class LiveRoomLotteryInfo {
    @JSONField(name = "pk")
    public ArrayList<NorraRiaPKLottery> pkLottery;
    @JSONField(name = "gift")
    public ArrayList<NorraRiaLotteryInfo.Lottery> giftList;
    @JSONField(name = "guard")
    public ArrayList<NorraRiaGuardLottery> guardList;
    @JSONField(name = "danmu")
    public LiveDanmakuLottery danmuLottery;
    @JSONField(name = "silver_box")
    public SilverBox silverBox;
    @JSONField(name = "storm")
    public Storm storm;
    @JSONField(name = "gold_box")
    public BiliLiveboxStatus goldBox;

    /** The free silver box's current task: its countdown and the task's times, which the award request sends back. */
    public static class SilverBox {
        @JSONField(name = "minute")
        public int countDownInMinute;
        @JSONField(name = "time_start")
        public long startTime;
        @JSONField(name = "time_end")
        public long endTime;
        @JSONField(name = "available")
        public boolean isAvailable;
        /** The silver the box gives. */
        @JSONField(name = "silver")
        public int silverAmount;
    }

    /** A gift storm running in the room: its id (to join it), its picture and the seconds left. */
    public static class Storm {
        @JSONField(name = "id")
        public long id;
        @JSONField(name = "storm_gif")
        public String stormGifUrl;
        @JSONField(name = "time")
        public int balanceTime;
        @JSONField(name = "hasJoined")
        public int joined;

        public boolean hasJoined() {
            return joined == 1;
        }
    }
}
