package com.bilibili.bilibililive.api.entity;

import android.support.annotation.Keep;

/**
 * The anchor task entrance (LiveStreamApi.fetchAnchorTaskEntrance). Its fields are the ones its readers use; none is read yet.
 */
@Keep
public class AnchorTaskInfo {
}
