package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

/** A live API answer (see LiveApiClient). */
@Keep
public class NorraRiaRoomDanmuConfig {}
