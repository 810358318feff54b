package com.bilibili.norraria.videoliveplayer.net.beans.gateway.lotteryinfo;

import android.support.annotation.Keep;

/** A live API answer (see LiveApiClient). */
@Keep
public class LiveRoomLotteryInfo {
    public static class SilverBox {
    }
}
