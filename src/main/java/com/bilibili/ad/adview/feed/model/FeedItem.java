package com.bilibili.ad.adview.feed.model;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * An ad card of the home feed as the feed hands it on: its card type (the card version,
 * cm_v1, cm_v2 or cm_v2_new, as the ad request's page id names them), its ad, the card's goto
 * (reported with a dislike) and the entries of its three-point menu.
 */
@Keep
public class FeedItem {
    @JSONField(name = "card_type")
    public String cardType;
    @JSONField(name = "ad_info")
    public FeedAdInfo mFeedAdInfo;
    @JSONField(name = "card_goto")
    public String cardGoto;
    /** The text button under a video ad card's title. */
    @JSONField(name = "desc_button")
    public DescButton descButton;
    @JSONField(name = "three_point_v3")
    public List<Object> threePointV3;
    /** The texts over a video card's cover: views, danmakus (and a third), duration. */
    @JSONField(name = "cover_left_text_1")
    public String coverLeftText1;
    @JSONField(name = "cover_left_text_2")
    public String coverLeftText2;
    @JSONField(name = "cover_left_text_3")
    public String coverLeftText3;
    @JSONField(name = "cover_right_text")
    public String coverRightText;

    public boolean useV1Card() {
        return TextUtils.equals(cardType, "cm_v1");
    }

    public boolean useV2Card() {
        return TextUtils.equals(cardType, "cm_v2");
    }

    public boolean useV2NewCard() {
        return TextUtils.equals(cardType, "cm_v2_new");
    }
}
