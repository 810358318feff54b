package com.bilibili.bangumi.data.page.entrance;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bangumi.data.page.oldmovie.BangumiUgcVideo;

import java.util.List;

/** One page of a region's dynamic list: its videos and the cursors of the next and the newest page. */
@Keep
public class BangumiUgcVideoV2 {
    @JSONField(name = "items")
    public List<BangumiUgcVideo> ugcItem;

    @JSONField(name = "cbottom")
    public long cbottom;

    @JSONField(name = "ctop")
    public long ctop;
}
