/*
 * Holds the action data of a dynamic-layout element as fastjson parses it: @JSONField maps the
 * snake_case keys jump_url, callup_url, click_type and report_urls onto these fields, and @Keep
 * keeps the class and its accessors for reflective parsing. Each getter returns the stored value
 * as parsed, with no defaults or checks.
 */
package com.bilibili.ad.dynamiclayout.v2.bean;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class ActionBean {

    @JSONField(name = "jump_url")
    @Nullable
    private String jumpUrl;
    @JSONField(name = "callup_url")
    @Nullable
    private String callUpUrl;
    /**
     * Stays 0 when click_type is absent, since an int field cannot be null.
     */
    @JSONField(name = "click_type")
    private int clickType;
    @JSONField(name = "report_urls")
    @Nullable
    private List<String> reportUrls;

    @Nullable
    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(@Nullable String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    @Nullable
    public String getCallUpUrl() {
        return callUpUrl;
    }

    public void setCallUpUrl(@Nullable String callUpUrl) {
        this.callUpUrl = callUpUrl;
    }

    public int getClickType() {
        return clickType;
    }

    public void setClickType(int clickType) {
        this.clickType = clickType;
    }

    @Nullable
    public List<String> getReportUrls() {
        return reportUrls;
    }

    /**
     * Stores the list reference itself, so later changes to the caller's list show through
     * getReportUrls.
     */
    public void setReportUrls(@Nullable List<String> reportUrls) {
        this.reportUrls = reportUrls;
    }
}
