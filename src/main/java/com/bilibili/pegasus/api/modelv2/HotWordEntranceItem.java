/*
 * Hot-word entrance entry, parsed from JSON, with an id, display text, icon and web page URL.
 */
package com.bilibili.pegasus.api.modelv2;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

public class HotWordEntranceItem {
    @JSONField(name = "hotword_id")
    @Nullable
    public long hotwordId;

    @JSONField(name = "hot_text")
    @Nullable
    public String hotText;

    @JSONField(name = "icon")
    @Nullable
    public String icon;

    @JSONField(name = "h5_url")
    @Nullable
    public String h5Url;

    /**
     * Valid only when both hotText and h5Url are non-empty; a missing icon does not make the entry
     * invalid.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(hotText) && !TextUtils.isEmpty(h5Url);
    }
}
