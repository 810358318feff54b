/*
 * Channel feed response: a nullable list of index items plus an optional pinned item read from the
 * topic key.
 */
package com.bilibili.pegasus.api.modelv2;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.pegasus.api.model.BasicIndexItem;

import java.util.ArrayList;
import java.util.List;

@Keep
public class ChannelFeedV2 {

    @JSONField(name = "feed")
    @Nullable
    public List<BasicIndexItem> feedList;

    @JSONField(name = "topic")
    @Nullable
    public TopStickItem topStick;

    /**
     * Builds an empty feed with a non-null, empty feedList and no pinned item, for use where no
     * parsed response is available.
     */
    public static ChannelFeedV2 newInstance() {
        ChannelFeedV2 feed = new ChannelFeedV2();
        feed.feedList = new ArrayList<>();
        feed.topStick = null;
        return feed;
    }
}
