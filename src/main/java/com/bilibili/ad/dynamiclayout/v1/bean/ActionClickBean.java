package com.bilibili.ad.dynamiclayout.v1.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * A view's click: what it does (click_type), where it goes and the urls that count it.
 */
@Keep
public class ActionClickBean {
    @JSONField(name = "click_type")
    int clickType;
    @JSONField(name = "uri")
    String uri;
    @JSONField(name = "report_urls")
    List<String> reportUrls;

    public int getClickType() {
        return clickType;
    }

    public ActionClickBean setClickType(int clickType) {
        this.clickType = clickType;
        return this;
    }

    public String getUri() {
        return uri;
    }

    public ActionClickBean setUri(String uri) {
        this.uri = uri;
        return this;
    }

    public List<String> getReportUrls() {
        return reportUrls;
    }

    public ActionClickBean setReportUrls(List<String> reportUrls) {
        this.reportUrls = reportUrls;
        return this;
    }
}
