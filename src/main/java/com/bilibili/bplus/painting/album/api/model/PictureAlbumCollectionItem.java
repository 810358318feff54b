/*
 * One collection entry bound by fastjson: its id, pictures and count, and the link fields uri,
 * goto and param.
 */
package com.bilibili.bplus.painting.album.api.model;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bplus.painting.api.entity.PaintingPicture;

import java.util.List;

@Keep
public class PictureAlbumCollectionItem {

    @JSONField(name = "id")
    public long id;

    @JSONField(name = "pictures")
    public List<PaintingPicture> pictures;

    /**
     * Read from pictures_count, so it can differ from pictures.size().
     */
    @JSONField(name = "pictures_count")
    public int total;

    @JSONField(name = "uri")
    public String mUri;

    @JSONField(name = "goto")
    public String mGoto;

    @JSONField(name = "param")
    public String param;


}
