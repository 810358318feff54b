/*
 * One page of album collections bound by JSON name through fastjson: the items, page number, page
 * size, total pages and count.
 */
package com.bilibili.bplus.painting.album.api.model;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class PictureAlbumCollectionData {
    @JSONField(name = "items")
    public List<PictureAlbumCollectionItem> mList;

    @JSONField(name = "page")
    public int page;

    @JSONField(name = "pagesize")
    public int pageSize;

    @JSONField(name = "totalpage")
    public int totalPage;

    @JSONField(name = "count")
    public int count;
}
