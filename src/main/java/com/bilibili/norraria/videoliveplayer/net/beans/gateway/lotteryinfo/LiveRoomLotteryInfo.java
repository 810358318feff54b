package com.bilibili.norraria.videoliveplayer.net.beans.gateway.lotteryinfo;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaGuardLottery;
import com.bilibili.norraria.videoliveplayer.net.beans.lottery.NorraRiaLotteryInfo;
import com.bilibili.norraria.videoliveplayer.net.beans.lottery.LiveDanmakuLottery;
import com.bilibili.norraria.videoliveplayer.net.beans.lottery.NorraRiaPKLottery;

import java.util.ArrayList;

/** A live API answer (see LiveApiClient): the room's running lotteries: PK, gift, guard and danmaku ones. */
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

    public static class SilverBox {
    }
}
