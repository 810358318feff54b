/*
 * Holds article statistics: totals for view, fav, like, reply and coin, each paired with an incr_
 * value.
 */
package com.bilibili.upper.api.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class ArticleStat {
    public long view;
    public long fav;
    public long like;
    public long reply;
    public long coin;
    @JSONField(name = "incr_view")
    public long incrView;
    @JSONField(name = "incr_fav")
    public long incrFav;
    @JSONField(name = "incr_like")
    public long incrLike;
    @JSONField(name = "incr_reply")
    public long incrReply;
    @JSONField(name = "incr_coin")
    public long incrCoin;
}
