/*
 * One album post bound by fastjson from JSON keys that differ from the field names, such as doc_id
 * to id and ctime to publishTime; @Keep preserves the fields through code shrinking.
 */
package com.bilibili.bplus.painting.album.api.model;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bplus.painting.api.entity.PaintingPicture;
import com.bilibili.bplus.painting.api.entity.PaintingSetting;

import java.util.List;

@Keep
public class PictureAlbumItem {
    @JSONField(name = "doc_id")
    public long id;

    @JSONField(name = "title")
    public String title;

    @JSONField(name = "description")
    public String description;

    @JSONField(name = "ctime")
    public long publishTime;

    @JSONField(name = "upload_time_text")
    public String publishTimeDesc;

    @JSONField(name = "view")
    public int viewCount;

    @JSONField(name = "comment")
    public int commentCount;

    @JSONField(name = "count")
    public int count;

    /**
     * Marked Nullable, so callers must handle a missing list.
     */
    @JSONField(name = "pictures")
    @Nullable
    public List<PaintingPicture> pictures;

    @JSONField(name = "settings")
    public PaintingSetting setting;


}
