/*
 * Wraps the recommended-topic list from the "rcmds" key; the list is null when the key is absent,
 * so callers must check before use.
 */
package com.bilibili.bplus.followingcard.net.entity.response;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bplus.followingcard.net.entity.RcmdTopic;

import java.util.List;

@Keep
public class RcmdTopicResp {
    @Nullable
    @JSONField(name = "rcmds")
    public List<RcmdTopic> rcmds;
}
