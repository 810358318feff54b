/*
 * Card that groups child cards under a more link and label. Fastjson fills only moreUri and
 * moreText; the child list is never filled by parsing.
 */
package com.bilibili.pegasus.api.modelv2;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.pegasus.api.model.BasicIndexItem;
import com.bilibili.pegasus.api.model.HasChildList;

import java.util.List;

@Keep
public class RcmdMultiItem extends BasicIndexItem implements HasChildList<BasicIndexItem> {

    @JSONField(name = "more_uri")
    @Nullable
    public String moreUri;
    @JSONField(name = "more_text")
    @Nullable
    public String moreText;

    /**
     * Skipped by fastjson in both directions and marked transient, so Java serialisation leaves it
     * out too; getChildList returns null until something assigns it.
     */
    @JSONField(serialize = false, deserialize = false)
    @Nullable
    public transient List<BasicIndexItem> items;

    @Override
    @Nullable
    public List<BasicIndexItem> getChildList() {
        return items;
    }
}
