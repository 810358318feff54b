/*
 * Maps a dynamic's extension block from JSON into typed parts: control spans, a dispute note,
 * emoji source, location, vote, lottery, like-icon urls and an open-goods card. Each part is read
 * from its @JSONField key, and any part whose key is absent stays null.
 */
package com.bilibili.bplus.followingcard.api.entity;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bplus.followingcard.api.entity.cardBean.MallCard;

import java.util.List;

@Keep
public class ExtensionJson {

    /**
     * Each entry marks one text span, using ControlIndex's type codes.
     */
    @JSONField(name = "ctrl")
    public List<ControlIndex> ctrl;

    @JSONField(name = "dispute")
    @Nullable
    public DisputeCfg dispute;


    @Keep
    public static class DisputeCfg {
        @JSONField(name = "content")
        public String content;
    }

    @JSONField(name = "from")
    @Nullable
    public ExtendFrom from;

    @JSONField(name = "lbs")
    @Nullable
    public PoiInfo poiInfo;

    @JSONField(name = "vote")
    @Nullable
    public VoteExtend vote;

    @JSONField(name = "lott")
    public Lott lott;

    @JSONField(name = "like_icon")
    @Nullable
    public LikeIcon likeIcon;

    @JSONField(name = "open_goods")
    @Nullable
    public MallCard openGoods;


    /**
     * Groups the like icon's id with three urls, read from action_url, start_url and end_url.
     */
    @Keep
    public static class LikeIcon {
        @JSONField(name = "like_icon_id")
        public long id;
        @JSONField(name = "action_url")
        public String action_url;
        @JSONField(name = "start_url")
        public String start_url;
        @JSONField(name = "end_url")
        public String end_url;
    }

    @Keep
    public static class Lott {
        @JSONField(name = "lottery_id")
        public long lotteryId;
    }
}
