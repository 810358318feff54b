package com.bilibili.adcommon.basic.model;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * The card of an ad: its type, texts, covers, button, advertiser, prices, danmaku timing, and
 * where a click goes (callup_url first, then jump_url).
 */
@Keep
public class Card {
    @JSONField(name = "card_type")
    public int cardType;
    @JSONField(name = "title")
    public String title;
    @JSONField(name = "desc")
    public String desc;
    @JSONField(name = "long_desc")
    public String longDesc;
    @JSONField(name = "extra_desc")
    public String extraDesc;
    @JSONField(name = "ad_tag")
    public String adTag;
    @JSONField(name = "covers")
    public List<ImageBean> covers;
    @JSONField(name = "button")
    public ButtonBean button;
    @JSONField(name = "jump_url")
    public String jumpUrl;
    @JSONField(name = "callup_url")
    public String callUpUrl;
    @JSONField(name = "adver_logo")
    public String adverLogo;
    @JSONField(name = "adver_name")
    public String adverName;
    @JSONField(name = "adver_page_url")
    public String adverpageUrl;
    @JSONField(name = "ori_price")
    public String oriPrice;
    @JSONField(name = "cur_price")
    public String curPrice;
    @JSONField(name = "danmu_title")
    public String danmuTitle;
    @JSONField(name = "danmu_begin")
    public long danmuBegin;
    @JSONField(name = "danmu_life")
    public long danmuLife;
    /** The danmaku card's place: percents of the danmaku view's width and height. */
    @JSONField(name = "danmu_width")
    public float danmuWidth;
    @JSONField(name = "danmu_height")
    public int danmuHeight;
    @JSONField(name = "danmu_color")
    public String danmuColor;
    @JSONField(name = "danmu_panel_url")
    public String danmuPanelUrl;
    @JSONField(name = "danmu_icon")
    public String danmuIcon;
    @JSONField(name = "short_title")
    public String shortTitle;
    /** The card's mark (its "ad" tag). */
    @JSONField(name = "ad_tag_style")
    public MarkInfo marker;
    @JSONField(name = "feedback_panel")
    public FeedbackPanel feedbackPanel;
    /** Danmaku texts that the card's video shows. */
    @JSONField(name = "video_barrage")
    public List<String> videoBarrage;
    @JSONField(name = "video")
    public VideoBean video;
    /** A V1 feed card drawn in its small (old) form. */
    @JSONField(name = "use_litter_card")
    public boolean litterCard;
    /** A game's rating (0 to 100, -1 when it has none) and hot score (-1 when it has none). */
    @JSONField(name = "rank")
    public int rank = -1;
    @JSONField(name = "hot_score")
    public int hotScore = -1;
    /** The mall goods that the card sells, or null. */
    @JSONField(name = "good")
    public Good good;

    /** The button's text, or null when the card has no button. */
    public String getButtonText() {
        return button == null ? null : button.text;
    }

    /** The panels of the card's feedback menu, or null when it has none. */
    public List<FeedbackPanel.Panel> getPanels() {
        return feedbackPanel == null ? null : feedbackPanel.panels;
    }

    /** The first cover's url, or null when the card has none. */
    public String getFirstCoverUrl() {
        return covers == null || covers.isEmpty() || covers.get(0) == null ? null : covers.get(0).url;
    }

    public boolean useLitterCard() {
        return litterCard;
    }

    public Integer getRank() {
        return rank;
    }

    public int getHotScore() {
        return hotScore;
    }

    /** The current price in fen, or -1 when the card has none or it isn't a number. */
    public double getCurPrice() {
        try {
            return TextUtils.isEmpty(curPrice) ? -1 : Double.parseDouble(curPrice);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** A danmaku ad shows a title for a while. */
    public boolean isValidDanmaku() {
        return !TextUtils.isEmpty(danmuTitle) && danmuLife > 0;
    }

    /** A guide card shows from a point of the video for a while. */
    public boolean isValidGuide() {
        return danmuBegin >= 0 && danmuLife > 0;
    }
}
