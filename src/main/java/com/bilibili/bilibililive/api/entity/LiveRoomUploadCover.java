package com.bilibili.bilibililive.api.entity;

import android.support.annotation.Keep;

/**
 * One of the room's uploaded covers (LiveStreamApi.fetchRoomCover). Its fields are the ones its readers use; none is read yet.
 */
@Keep
public class LiveRoomUploadCover {
}
