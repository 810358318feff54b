package com.mall.domain.home2.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * One tab of the home feed: its name and the feed type that picks the tab's page.
 */
@Keep
public class HomeFeedTabBean {
    @JSONField(name = "name")
    private String name;

    @JSONField(name = "feedType")
    private int feedType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getFeedType() {
        return feedType;
    }

    public void setFeedType(int feedType) {
        this.feedType = feedType;
    }
}
