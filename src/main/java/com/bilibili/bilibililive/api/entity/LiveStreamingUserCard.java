package com.bilibili.bilibililive.api.entity;

import android.support.annotation.Keep;

/**
 * A viewer's card as the anchor sees it (LiveStreamApi.fetchUserCardInfo). Its fields are the ones its readers use; none is read yet.
 */
@Keep
public class LiveStreamingUserCard {
}
