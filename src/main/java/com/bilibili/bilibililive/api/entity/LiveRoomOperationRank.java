package com.bilibili.bilibililive.api.entity;

import android.support.annotation.Keep;

/**
 * The room's operation rank (LiveStreamApi.fetchOperationRank). Its fields are the ones its readers use; none is read yet.
 */
@Keep
public class LiveRoomOperationRank {
}
