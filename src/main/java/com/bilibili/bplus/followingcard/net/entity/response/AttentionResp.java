/*
 * Receives a page of attention entries with a total count and a has_more flag, each mapped from
 * its named JSON key.
 */
package com.bilibili.bplus.followingcard.net.entity.response;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bplus.followingcard.net.entity.AttentionInfo;

import java.util.ArrayList;

@Keep
public class AttentionResp {
    @Nullable
    @JSONField(name = "info")
    public ArrayList<AttentionInfo> info;
    @JSONField(name = "count")
    public int count;
    @JSONField(name = "has_more")
    public int hasMore;
}
