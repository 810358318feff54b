/*
 * Holds one article card read from JSON by fastjson, with cover images and tags arriving as string
 * lists; as an ICardInfo it reports pubTime as its time and a hash built from its id.
 */
package com.bilibili.bplus.im.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class ArticleInfo implements ICardInfo {

    @JSONField(name = "id")
    public long id;

    @JSONField(name = "title")
    public String title;

    @JSONField(name = "desc")
    public String desc;

    @JSONField(name = "cover")
    public List<String> mCoverList;

    @JSONField(name = "pubtime")
    public long pubTime;

    @JSONField(name = "view")
    public long playNum;

    @JSONField(name = "comment_num")
    public long commentNum;

    @JSONField(name = "tags")
    public List<String> mTagList;

    @JSONField(name = "jump_url")
    public String jumpUrl;

    @Override
    public String getHash() {
        // The prefix keeps article hashes apart from clip hashes built from the same number: id 7
        // gives "article_7", where a clip with id 7 gives "clip_7".
        return "article_"+id;
    }

    @Override
    public long getTime() {
        return pubTime;
    }
}
