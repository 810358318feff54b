package com.bilibili.app.comm.emoticon.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * One emoticon of the reply emoticon list: its name (the bracketed text, such as "[doge]"), its
 * picture and its size class ("s" for a small, text-sized one).
 */
public class Emoticon {
    @JSONField(name = "name")
    public String name;

    @JSONField(name = "url")
    public String url;

    @JSONField(name = "size")
    public String size;

    @JSONField(serialize = false, deserialize = false)
    private boolean vip;

    public String getSize() {
        return size;
    }

    public boolean isVip() {
        return vip;
    }

    public void setIsVip(boolean vip) {
        this.vip = vip;
    }
}
