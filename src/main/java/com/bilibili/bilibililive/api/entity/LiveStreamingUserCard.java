package com.bilibili.bilibililive.api.entity;

import android.support.annotation.Keep;

/**
 * A viewer's card as the anchor sees it (LiveStreamApi.fetchUserCardInfo). The same card as the room's (NorraRiaUserCard), whose fields it has.
 */
@Keep
public class LiveStreamingUserCard extends com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaUserCard {
}
