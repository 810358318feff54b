/*
 * Hot page configuration that extends Config with a list of top entries. Each entry may carry a
 * bubble. An entry counts as valid only when its uri is non-empty, and a bubble only when its text
 * is non-empty. countValidTopItem uses the entry rule to count usable entries.
 */
package com.bilibili.pegasus.api.modelv2;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class HotPageConfig extends Config {

    @JSONField(name = "top_items")
    @Nullable
    public List<TopItem> topItems;

    /**
     * Counts entries whose uri is non-empty; a null topItems gives 0. For example, entries with
     * uris set, empty and null give 1.
     */
    public int countValidTopItem() {
        int count = 0;
        if (topItems != null) {
            for (TopItem item : topItems) {
                if (item.isValidItem()) {
                    count += 1;
                }
            }
        }
        return count;
    }

    @Keep
    public static class TopItem {
        @JSONField(name = "uri")
        @Nullable
        public String uri;

        @JSONField(name = "title")
        @Nullable
        public String title;

        @JSONField(name = "module_id")
        @Nullable
        public String moduleId;

        @JSONField(name = "icon")
        @Nullable
        public String icon;

        @JSONField(name = "bubble")
        @Nullable
        public TopItemBubble bubble;

        /**
         * Only the uri is checked; title, icon and module id may still be null.
         */
        public boolean isValidItem() {
            return !TextUtils.isEmpty(uri);
        }
    }

    @Keep
    public static class TopItemBubble {
        @JSONField(name = "version")
        @Nullable
        public int version;

        /**
         * Starts as null, so a bubble without bubble_content fails isValidBubble.
         */
        @JSONField(name = "bubble_content")
        @Nullable
        public String text = null;

        /**
         * Defaults to 0 when the response has no stime key.
         */
        @JSONField(name = "stime")
        public long stime = 0;

        public boolean isValidBubble() {
            return !TextUtils.isEmpty(text);
        }
    }
}
