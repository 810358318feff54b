package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

/** A lottery that starts in the room (a room broadcast). */
@Keep
public class NorraRiaBlsLotteryStart {}
