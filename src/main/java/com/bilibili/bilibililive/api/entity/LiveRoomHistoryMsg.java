package com.bilibili.bilibililive.api.entity;

import android.support.annotation.Keep;

/**
 * The room's recent danmaku (LiveStreamApi.fetchRoomHistoryMsg). Its fields are the ones its readers use; none is read yet.
 */
@Keep
public class LiveRoomHistoryMsg {
}
