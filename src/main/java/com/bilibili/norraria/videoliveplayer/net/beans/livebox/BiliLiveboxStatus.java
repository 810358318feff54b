package com.bilibili.norraria.videoliveplayer.net.beans.livebox;

import android.support.annotation.Keep;

/** The state of the room's gift box (a live API answer, see LiveApiClient). */
@Keep
public class BiliLiveboxStatus {}
