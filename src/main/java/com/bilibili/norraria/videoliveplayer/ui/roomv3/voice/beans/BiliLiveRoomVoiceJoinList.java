package com.bilibili.norraria.videoliveplayer.ui.roomv3.voice.beans;

import android.support.annotation.Keep;

/** A live API answer (see LiveApiClient). */
@Keep
public class BiliLiveRoomVoiceJoinList {}
