package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

/** The room's real-time figures (ROOM_REAL_TIME_MESSAGE_UPDATE, a room broadcast). */
@Keep
public class NorraRiaRoomRealTimeMsg {}
