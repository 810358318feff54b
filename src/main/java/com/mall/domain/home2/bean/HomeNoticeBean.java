package com.mall.domain.home2.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * An announcement line of the home page; its type tells how the link opens.
 */
@Keep
public class HomeNoticeBean {
    @JSONField(name = "title")
    private String title;

    @JSONField(name = "jumpUrl")
    private String jumpUrl;

    @JSONField(name = "type")
    private int type;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
