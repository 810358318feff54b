package com.bilibili.bangumi.data.page.entrance;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/** A home page's recommendations: its modules in order. */
@Keep
public class HomeRecommendPage {
    @JSONField(name = "modules")
    public List<RecommendModule> modules;

    /** The hot recommendation list that the page's recommend dialog shows. */
    @JSONField(name = "hot")
    public RecommendDetail hot;

    /** The function entrances above the modules. */
    @JSONField(name = "home_actions")
    public List<HomeAction> homeActions;
}
