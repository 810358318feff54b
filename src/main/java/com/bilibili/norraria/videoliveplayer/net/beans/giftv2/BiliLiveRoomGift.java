package com.bilibili.norraria.videoliveplayer.net.beans.giftv2;

import android.support.annotation.Keep;

/** A live API answer (see LiveApiClient). */
@Keep
public class BiliLiveRoomGift {}
