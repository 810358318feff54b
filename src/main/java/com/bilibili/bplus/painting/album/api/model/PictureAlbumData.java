/*
 * One page of an album list bound by fastjson: has_more arrives as an int flag and next_offset as
 * a long.
 */
package com.bilibili.bplus.painting.album.api.model;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class PictureAlbumData {
    @JSONField(name = "has_more")
    public int hasMore;

    @JSONField(name = "next_offset")
    public long nextOffset;

    @JSONField(name = "items")
    public List<PictureAlbumItem> items;


}
