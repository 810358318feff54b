package com.bilibili.ad.adview.feed.model;

import android.support.annotation.Keep;

import com.bilibili.adcommon.basic.model.BaseInfoItem;

/**
 * The ad of a feed card: the common ad fields with their extra, and the card's version.
 */
@Keep
public class FeedAdInfo extends BaseInfoItem {
    /** The feed card's version (FeedItem.cardType), copied on when the feed item is bound. */
    public String cardType;
}
