package com.bilibili.bilibililive.api.entity;

import android.support.annotation.Keep;

/**
 * The room's gift feed rank (LiveStreamApi.fetchFeedRank). Its fields are the ones its readers use; none is read yet.
 */
@Keep
public class LiveRoomFeedRank {
}
