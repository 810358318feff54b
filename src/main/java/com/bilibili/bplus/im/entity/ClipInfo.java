/*
 * Holds one short-video clip card read from JSON by fastjson, with the cover nested as a ClipCover
 * object and tags as a string list. As an ICardInfo it reports pubTime as its time, and "clip_"
 * plus the id as its hash.
 */
package com.bilibili.bplus.im.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class ClipInfo implements ICardInfo {

    @JSONField(name = "id")
    public long id;

    @JSONField(name = "video_playurl")
    public String video_playurl;

    @JSONField(name = "description")
    public String description;

    @JSONField(name = "tags")
    public List<String> mTagLists;

    @JSONField(name = "cover")
    public ClipCover cover;

    /**
     * upload_time arrives as a string while pubtime is a number; getTime uses only pubTime.
     */
    @JSONField(name = "upload_time")
    public String mUploadTime;

    @JSONField(name = "duration")
    public long video_time;

    @JSONField(name = "verify_status")
    public int verify_status;

    @JSONField(name = "verify_status_text")
    public String verify_status_text;

    @JSONField(name = "jump_url")
    public String jump_url;

    @JSONField(name = "share_url")
    public String share_url;

    @JSONField(name = "damaku_num")
    public int mDamakuNum;

    @JSONField(name = "watched_num")
    public int mWatchedNum;

    @JSONField(name = "upload_time_text")
    public String mUploadTimeText;

    @JSONField(name = "pubtime")
    public long pubTime;

    @JSONField(name = "type")
    public int type;

    @Override
    public String getHash() {
        // For example, id 7 gives "clip_7"; the prefix keeps it apart from an article hash built
        // from the same id.
        return "clip_"+id;
    }

    @Override
    public long getTime() {
        return pubTime;
    }
}
