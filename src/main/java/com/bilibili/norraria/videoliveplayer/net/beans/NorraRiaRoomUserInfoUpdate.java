package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

/** A change of the viewer's own room info (a room broadcast). */
@Keep
public class NorraRiaRoomUserInfoUpdate {}
