/*
 * Maps one paged JSON response of collection clips onto public fields through fastjson: total
 * pages, current page, page size, count and an items list.
 */
package com.bilibili.bplus.clipvideo.core.api.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * 合集小视频
 */
@Keep
public class ClipVideoCollectItem {
    @JSONField(name = "totalpage")
    public int mTotalPage;
    @JSONField(name = "page")
    public int mPageNum;
    @JSONField(name = "pagesize")
    public int mPageSize;
    @JSONField(name = "count")
    public int mCount;
    @JSONField(name = "items")
    public List<ClipVideoCollect> mVideoList;
}
