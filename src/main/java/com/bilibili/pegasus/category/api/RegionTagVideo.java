package com.bilibili.pegasus.category.api;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/** One page of a region tag's videos: the recommended and new ones, the tags and the cursors. */
@Keep
public class RegionTagVideo {
    @JSONField(name = "recommend")
    @Nullable
    public List<BiliVideoV2> recommend;
    @JSONField(name = "new")
    @Nullable
    public List<BiliVideoV2> newVideo;
    @JSONField(name = "top_tag")
    @Nullable
    public List<SimilarTag> topTag;
    @JSONField(name = "ctop")
    public long cTop;
    @JSONField(name = "cbottom")
    public long cBottom;

    /** How many videos the page holds. */
    public int getTotalCount() {
        return (recommend == null ? 0 : recommend.size()) + (newVideo == null ? 0 : newVideo.size());
    }
}
