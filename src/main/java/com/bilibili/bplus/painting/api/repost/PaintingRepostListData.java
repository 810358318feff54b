/*
 * One page of repost comments parsed from JSON, together with the total count and a has_more flag
 * saying whether more remain.
 */
package com.bilibili.bplus.painting.api.repost;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class PaintingRepostListData {


    @JSONField(name = "has_more")
    public boolean mHasMore;

    @JSONField(name = "comments")
    public List<PaintingRepostItem> mComments;

    @JSONField(name = "total_count")
    public int mCount;

}
