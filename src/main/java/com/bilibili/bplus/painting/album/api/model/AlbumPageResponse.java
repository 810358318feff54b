package com.bilibili.bplus.painting.album.api.model;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bplus.painting.api.entity.PaintingItem;

import java.util.List;

/**
 * One page of the user's own painting posts (link_draw mydocs): the posts and where the next page
 * starts (offset 0 = no more pages; the token is sent back as next_offset).
 */
@Keep
public class AlbumPageResponse {
    @JSONField(name = "offset")
    public int offset;

    @JSONField(name = "next_offset")
    public String offsetToken;

    @JSONField(name = "items")
    public List<PaintingItem> list;
}
