package com.bilibili.bililive.videoliveplayer.player.core.danmaku.minitv;

import android.support.annotation.Keep;

/** The end of a room's raffle or small-TV draw (TV_END, RAFFLE_END: a room broadcast). */
@Keep
public class RaffleEndItem {}
