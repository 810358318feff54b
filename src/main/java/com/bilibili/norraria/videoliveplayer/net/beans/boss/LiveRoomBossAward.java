package com.bilibili.norraria.videoliveplayer.net.beans.boss;

import android.support.annotation.Keep;

/** A boss award in the room (a room broadcast). */
@Keep
public class LiveRoomBossAward {}
