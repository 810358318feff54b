/*
 * Card data for a photo post: pictures, view, comment and danmaku counts, text, tags and publish
 * time. It implements ICardInfo, with a hash of photo_ plus the id and a time taken from pubtime.
 */
package com.bilibili.bplus.im.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

public class PhotoInfo implements ICardInfo {
    @JSONField(name = "pictures")
    public List<PictureModel> pictures;
    @JSONField(name = "view")
    public long playNum;//播放量
    @JSONField(name = "title")
    public String title;//标题
    @JSONField(name = "id")
    public long id;//id
    @JSONField(name = "comment_num")
    public long commentNum;
    @JSONField(name = "danmaku_num")
    public long danmakuNum;
    @JSONField(name = "jump_url")
    public String jumpUrl;
    @JSONField(name = "desc")
    public String desc;
    @JSONField(name = "pubtime")
    public long pubTime;
    @JSONField(name = "tags")
    public String tags;

    /**
     * Always returns a new list. It is empty when pictures is null or empty; otherwise it holds
     * one url per picture, in order. A picture without img_src adds a null entry.
     */
    public List<String> getCoverImgs(){
        List<String> coverList;
        if(pictures == null || pictures.size() == 0){
            coverList = new ArrayList<>();
        }else{
            coverList = new ArrayList<>();
            for (PictureModel pictureModel : pictures) {
                coverList.add(pictureModel.url);
            }
        }

        return coverList;
    }

    @Keep
    public class PictureModel{
        @JSONField(name = "img_src")
        public String url;
    }

    @Override
    public String getHash() {
        // Example: id 42 gives "photo_42".
        return "photo_" + id;
    }

    @Override
    public long getTime() {
        return pubTime;
    }
}
