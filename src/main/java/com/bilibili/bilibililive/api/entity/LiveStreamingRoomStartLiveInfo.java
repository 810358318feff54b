package com.bilibili.bilibililive.api.entity;

import android.support.annotation.Keep;

/**
 * What starting the stream answers (LiveStreamApi.startLiveStream). Its fields are the ones its readers use; none is read yet.
 */
@Keep
public class LiveStreamingRoomStartLiveInfo {
}
