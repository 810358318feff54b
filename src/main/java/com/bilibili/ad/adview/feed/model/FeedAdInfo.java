package com.bilibili.ad.adview.feed.model;

import android.support.annotation.Keep;

import com.bilibili.adcommon.basic.model.BaseInfoItem;

/**
 * The ad of a feed card: the common ad fields with their extra.
 */
@Keep
public class FeedAdInfo extends BaseInfoItem {
}
