/*
 * Card data for a music item. It implements ICardInfo, using the publish time as its time and the
 * jump link as its hash.
 */
package com.bilibili.bplus.im.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class MusicInfo implements ICardInfo{
    @JSONField(name = "cover")
    public List<String> mCoverList;//封面链接
    @JSONField(name = "title")
    public String title;//音乐名
    @JSONField(name = "tags")
    public List<String> mTagLists;//音乐标签
    @JSONField(name = "view")
    public long playNum;//播放量
    @JSONField(name = "comment_num")
    public long commentNum;//评论数
    @JSONField(name = "jump_url")
    public String jumpUrl;//中间页跳转链接
    @JSONField(name = "pubtime")
    public long pubTime;//发布时间

    @Override
    public long getTime() {
        return pubTime;
    }

    @Override
    public String getHash() {
        // Adding "" turns a null jumpUrl into the text "null", so the hash itself is never null.
        return jumpUrl +"" ;
    }
}
