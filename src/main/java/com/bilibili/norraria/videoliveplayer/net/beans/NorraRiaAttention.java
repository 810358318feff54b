package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * A live API answer (see LiveApiClient.getAttentionList): the followed anchors who are live, their
 * count and the form the "my attention" page shows them in (attentionTestType 0, 1 or 2).
 */
@Keep
public class NorraRiaAttention {
    /** The rule id of the sort and of the filter that the page asks for when no config is chosen. */
    public static final int DEFAULT_SORT_RULE = 0;
    public static final int DEFAULT_FILTER_RULE = 0;

    @JSONField(name = "rooms")
    public List<LiveAttention> attentions;
    @JSONField(name = "count")
    public int count;
    @JSONField(name = "attention_test_type")
    public int attentionTestType;
}
