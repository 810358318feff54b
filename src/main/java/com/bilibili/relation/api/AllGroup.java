/*
 * Parsed form of the follow-group lists, with one nullable list per JSON key. getCount adds up the
 * sizes of the lists that are present, and isEmpty is true when that total is zero.
 */
package com.bilibili.relation.api;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class AllGroup {

    @JSONField(name = "default")
    @Nullable
    public List<AttentionGroup> defaultGroup;

    @JSONField(name = "list")
    @Nullable
    public List<AttentionGroup> customGroup;

    @JSONField(name = "special")
    @Nullable
    public List<AttentionGroup> specialGroup;

    @JSONField(name = "all")
    @Nullable
    public List<AttentionGroup> allGroup;

    private boolean empty;

    public boolean isEmpty() {
        return getCount() == 0;
    }

    /**
     * A null list counts as zero, and groups that appear in more than one list are counted once
     * per list. For example, lists of sizes 1, 3, null and 4 give 8.
     */
    public int getCount() {
        int count = 0;
        if (defaultGroup != null) {
            count += defaultGroup.size();
        }
        if (customGroup != null) {
            count += customGroup.size();
        }
        if (specialGroup != null) {
            count += specialGroup.size();
        }
        if (allGroup != null) {
            count += allGroup.size();
        }
        return count;
    }
}
