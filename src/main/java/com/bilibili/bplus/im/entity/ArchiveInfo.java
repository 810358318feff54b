/*
 * Holds one archive card read from JSON by fastjson, each field bound to a JSON key by @JSONField;
 * as an ICardInfo it reports pubTime as its time and jump_url as its hash.
 */
package com.bilibili.bplus.im.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class ArchiveInfo implements ICardInfo {

    @JSONField(name = "jump_url")
    public String jump_url;

    @JSONField(name = "pic")
    public String cover;


    @JSONField(name = "view")
    public long viewClickNumber;

    @JSONField(name = "danmaku")
    public long danmakuNumber;

    @JSONField(name = "duration")
    public long duration;

    @JSONField(name = "title")
    public String title;

    @JSONField(name = "tname")
    public String tname;

    @JSONField(name = "pubtime")
    public long pubTime;

    @Override
    public long getTime() {
        return pubTime;
    }

    @Override
    public String getHash() {
        // Two cards with the same jump_url give the same hash, and a null jump_url gives a null
        // hash.
        return jump_url;
    }
}
