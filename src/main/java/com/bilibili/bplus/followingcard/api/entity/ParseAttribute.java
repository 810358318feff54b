/*
 * Holds per-card runtime state that is set in code. It is never read from or written to JSON,
 * because every field has deserialize and serialize turned off. It keeps follow flags plus the
 * goods card, ad click, ad report and download listener objects.
 */
package com.bilibili.bplus.followingcard.api.entity;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import app.player.AdClickHandler;
import app.player.InfoListener;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bplus.followingcard.api.entity.cardBean.goods.GoodsCardInfoWithATX;
import com.bilibili.bplus.followingcard.card.goodsCard.AdGoodsCard;

@Keep
public class ParseAttribute {
    /**
     * Both follow flags start as true on a new instance.
     */
    @JSONField(deserialize = false, serialize = false)
    public boolean isHideFollowed = true;

    @JSONField(deserialize = false, serialize = false)
    public boolean isFollowed = true;

    @JSONField(deserialize = false, serialize = false)
    @Nullable
    public GoodsCardInfoWithATX goodsCardInfo = null;

    @JSONField(deserialize = false, serialize = false)
    @Nullable
    public AdClickHandler goodsAdClickHelper = null;

    @JSONField(deserialize = false, serialize = false)
    @Nullable
    public AdGoodsCard goodsLocIAdReportInfo = null;
    @JSONField(deserialize = false, serialize = false)
    @Nullable
    public AdGoodsCard goodsIAdReportInfo = null;


    @JSONField(deserialize = false, serialize = false)
    public InfoListener goodsADDownloadListener = null;
}
