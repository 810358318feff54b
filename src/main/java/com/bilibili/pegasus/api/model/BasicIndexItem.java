package com.bilibili.pegasus.api.model;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.adcommon.basic.model.DislikeReason;
import com.bilibili.bilifeed.card.FeedItem;
import com.bilibili.pegasus.api.modelv2.ThreePointItem;

import java.util.List;

/**
 * The fields that every card of the feed carries. CardParser casts each card's JSON to its
 * subclass, sets viewType, and derives gotoType and cardGotoType from the goto strings.
 */
@Keep
public class BasicIndexItem extends FeedItem {
    @JSONField(name = "card_type")
    @Nullable
    public String cardType;
    @JSONField(name = "card_goto")
    @Nullable
    public String cardGoto;
    @JSONField(name = "goto")
    @Nullable
    public String goTo;
    @JSONField(name = "param")
    @Nullable
    public String param;
    /** The item's place in the feed; the next request asks from the first item's. */
    @JSONField(name = "idx")
    public long idx;
    @JSONField(name = "uri")
    @Nullable
    public String uri;
    @JSONField(name = "title")
    @Nullable
    public String title;
    @JSONField(name = "cover")
    @Nullable
    public String cover;
    @JSONField(name = "args")
    @Nullable
    public Args args;
    @JSONField(name = "ad_info")
    @Nullable
    public AdInfo adInfo;
    @JSONField(name = "track_id")
    @Nullable
    public String trackId;
    @JSONField(name = "from_type")
    @Nullable
    public String fromType;

    /** The page that shows the card, as the feed sets it: its operation tab and channel. */
    @JSONField(serialize = false, deserialize = false)
    @Nullable
    public String tabId;
    @JSONField(serialize = false, deserialize = false)
    public long channelId;
    /** The entries of the card's three-point menu, and of its newer (v3) bubble menu. */
    @JSONField(name = "three_point")
    @Nullable
    public List<ThreePointItem> threePoint;
    @JSONField(name = "three_point_v3")
    @Nullable
    public List<ThreePointItem> threePointV3;
    /** The card that holds this one as a child; reports name the parent with this as sub item. */
    @JSONField(serialize = false, deserialize = false)
    @Nullable
    public BasicIndexItem superItem;

    /** cardGoto's hash code, 0 without it (set by the parsers). */
    @JSONField(serialize = false, deserialize = false)
    public int cardGotoType;
    /** goTo's hash code, 0 without it (set by the parsers). */
    @JSONField(serialize = false, deserialize = false)
    public int gotoType;
    /** False once a parse step finds the item unusable; the parser then drops it. */
    @JSONField(serialize = false, deserialize = false)
    public boolean validateData = true;
    /** The page type whose list made the item (PromoIndexFragment's cardType), read for its spmid. */
    @JSONField(serialize = false, deserialize = false)
    public int createType;

    /** Client state of a dislike card: 1 reasons available, 2 menu subtitle, 3 no reasons, 4 reason chosen. */
    public transient int dislikeState;

    /** Client state of the dislike panel: which panel was chosen (-1 none), and when. */
    public transient int selectedDislikeType = -1;
    public transient long dislikeTimestamp;
    /** The reason picked in the dislike panel, and the one picked in the feedback panel. */
    @Nullable
    public transient DislikeReason selectedDislikeReason;
    @Nullable
    public transient DislikeReason selectedFeedbackReason;

    /** An ad's card: its card_goto is one of the ad gotos (ad_av, ad_web, ad_web_s, ad_large). */
    @JSONField(serialize = false)
    public boolean isADCard() {
        return cardGoto != null && cardGoto.startsWith("ad_");
    }

    /** The operation tab that shows the card: its reports name the tab's id as their page. */
    public void setOperationTabInfo(@Nullable String tabId, @Nullable String tabName) {
        this.tabId = tabId;
    }

    /** The ids a card's click and dislike reports send. */
    @Keep
    public static class Args {
        @JSONField(name = "up_id")
        public long upId;
        @JSONField(name = "up_name")
        @Nullable
        public String upName;
        @JSONField(name = "rid")
        public int rid;
        @JSONField(name = "rname")
        @Nullable
        public String rname;
        @JSONField(name = "tid")
        public long tid;
        @JSONField(name = "tname")
        @Nullable
        public String tname;
        @JSONField(name = "aid")
        public long aid;
        @JSONField(name = "state")
        public String state;
        @JSONField(name = "track_id")
        public String trackId;
        @JSONField(name = "converge_type")
        public int convergeType;
    }
}
