package com.bilibili.adcommon.basic.model;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * An ad card's video: a direct url, or the avid/cid/page/from that resolve it, its cover and the
 * position to start at.
 */
@Keep
public class VideoBean {
    @JSONField(name = "url")
    public String url;
    @JSONField(name = "avid")
    public long avid;
    @JSONField(name = "cid")
    public long cid;
    @JSONField(name = "page")
    public int page;
    @JSONField(name = "from")
    public String from;
    @JSONField(name = "cover")
    public String cover;
    @JSONField(name = "position")
    public int position;

    public String getUrl() {
        return url;
    }

    public long getAvid() {
        return avid;
    }

    public long getCid() {
        return cid;
    }

    public int getPage() {
        return page;
    }

    public String getFrom() {
        return from;
    }

    public String getCover() {
        return cover;
    }
}
