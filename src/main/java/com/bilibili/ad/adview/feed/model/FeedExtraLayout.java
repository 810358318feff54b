package com.bilibili.ad.adview.feed.model;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.ad.dynamiclayout.v1.bean.DynamicViewBean;
import com.bilibili.ad.dynamiclayout.v2.bean.RootBean;
import com.bilibili.ad.dynamiclayout.v2.bean.ViewBean;

import java.util.List;

/**
 * An ad's own layout (its extra's "layout" text): the grid layouts of format 1.2 (dynamics, the
 * single and the two-column one) or the view trees of format 2.1 (dynamicsv2: single, dual,
 * third), the versions the layout is for, and its show and jump urls.
 */
@Keep
public class FeedExtraLayout {
    @JSONField(name = "dynamics")
    public List<List<DynamicViewBean>> dynamics;
    @JSONField(name = "dynamicsv2")
    public List<RootBean> dynamicsv2;
    @JSONField(name = "version_min")
    public float versionMin;
    @JSONField(name = "version_max")
    public float versionMax;
    @JSONField(name = "show_url")
    public String showUrl;
    @JSONField(name = "jump_url")
    public String jumpUrl;

    @Nullable
    public ViewBean getSingleViewBean() {
        return rootOf(0);
    }

    @Nullable
    public ViewBean getDualViewBean() {
        return rootOf(1);
    }

    @Nullable
    public ViewBean getThirdViewBean() {
        return rootOf(2);
    }

    @Nullable
    private ViewBean rootOf(int index) {
        return dynamicsv2 == null || dynamicsv2.size() <= index || dynamicsv2.get(index) == null ? null : dynamicsv2.get(index).getRoot();
    }
}
