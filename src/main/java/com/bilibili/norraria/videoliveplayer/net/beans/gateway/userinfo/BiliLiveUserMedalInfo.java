package com.bilibili.norraria.videoliveplayer.net.beans.gateway.userinfo;

import android.support.annotation.Keep;

/** A live API answer (see LiveApiClient). */
@Keep
public class BiliLiveUserMedalInfo {}
