package com.bilibili.bangumi.data.page.entrance;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** A card of a home page: a season with its title, cover, badge and link. */
@Keep
public class CommonCard {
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
}
