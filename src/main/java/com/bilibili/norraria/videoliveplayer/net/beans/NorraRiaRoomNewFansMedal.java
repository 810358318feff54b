package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

/** A fan medal the viewer has just gained (a room broadcast). */
@Keep
public class NorraRiaRoomNewFansMedal {}
