package com.bilibili.bilibililive.api.entity;

import android.support.annotation.Keep;

/** The streamer's room (the interaction list keeps it once known). Its fields are the ones its readers use; none is read yet. */
@Keep
public class LiveRoomInfo {
}
