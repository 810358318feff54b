package com.bilibili.bangumi.data.page.entrance;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bangumi.data.common.PgcAdItem;

import java.util.List;

/**
 * A card of a home page: a season with its title, cover, badge and link. A static-style card is an
 * ad, reported through its ad fields.
 */
@Keep
public class CommonCard extends PgcAdItem {
    @JSONField(name = "title")
    public String title;

    @JSONField(name = "cover")
    public String cover;

    @JSONField(name = "link")
    public String link;

    @JSONField(name = "season_id")
    public long seasonId;

    @JSONField(name = "season_type")
    public int seasonType;

    @JSONField(name = "badge")
    public String badge;

    @JSONField(name = "item_id")
    public long itemId;

    @JSONField(name = "desc")
    public String desc;

    /** The waterfall's place: the next page is asked after the last card's cursor. */
    @JSONField(name = "cursor")
    public String cursor;

    /** Set by the page's adapter from the card's module, for the reports. */
    public String moduleType;
    public String moduleId;
    public String moduleTitle;
    public String newPageName;
    public String pageName;
    public int fragmentType;
    public int orderId;

    @JSONField(name = "status")
    public CardStatus status;

    @JSONField(name = "badge_type")
    public int badgeType;

    @JSONField(name = "gif")
    public String gif;

    /** Ranked seasons of a rank card. */
    @JSONField(name = "cards")
    public List<CommonCard> ranks;

    /** A ranked season's kind (PGC or not) and its score as shown. */
    @JSONField(name = "type")
    public String type;

    @JSONField(name = "rating")
    public String gradeText;

    /** A timeline day's episodes and its weekday. */
    @JSONField(name = "episodes")
    public List<Episode> episodes;

    @JSONField(name = "day_of_week")
    public int dayOfWeek;

    @JSONField(name = "is_new")
    public boolean isNew;

    @JSONField(name = "is_auto")
    public int isAuto;

    @JSONField(name = "can_watch")
    public boolean canWatch = true;

    @JSONField(name = "desc2")
    public String desc2;

    @JSONField(name = "hat")
    public String hat;

    @JSONField(name = "count_info")
    public CountInfo countInfo;

    @JSONField(name = "dynamic_play")
    public long dynamicPlay;

    @JSONField(name = "dynamic_danmaku")
    public long dynamicDanmaku;

    @JSONField(name = "dynamic_duration")
    public long dynamicDuration;

    // a region video shown as a card (the domestic page's dynamic list)
    public long dynamicReply;
    public String dynamicPageName;
    public String dynamicParam;
    public String dynamicUpName;

    @JSONField(name = "watched_ep")
    public Episode watchedEp;

    // set where the card is shown
    public boolean canFavor;
    public boolean showgif;
    public String reportTitle;
    public String reportSubtitle;
    public boolean exposureReported;

    @Override
    public long getId() {
        return itemId;
    }

    @Override
    public String getCardType() {
        return moduleType;
    }

    public boolean isExposureReported() {
        return exposureReported;
    }

    public void setExposureReported(boolean exposureReported) {
        this.exposureReported = exposureReported;
    }

    /** A card's counts as the page shows them. */
    @Keep
    public static class CountInfo {
        @JSONField(name = "follow_view")
        public String followView;
    }
}
