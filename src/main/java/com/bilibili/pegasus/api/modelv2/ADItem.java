package com.bilibili.pegasus.api.modelv2;

import android.support.annotation.Keep;

/**
 * An ad card of the feed: its ad fields are the item's adInfo, and it plays inline like the
 * other player cards.
 */
@Keep
public class ADItem extends BasePlayerItem {
}
