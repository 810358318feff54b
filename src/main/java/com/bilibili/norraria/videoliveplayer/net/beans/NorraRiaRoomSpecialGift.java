package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

/** A special gift shown in the room (a room broadcast). */
@Keep
public class NorraRiaRoomSpecialGift {}
