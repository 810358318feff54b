/*
 * Holds a list of hot topics, or marks a placeholder result through a flag.
 */
package com.bilibili.bplus.followingcard.api.entity.cardBean;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import java.util.ArrayList;

@Keep
public class HotTopic {
    @Nullable
    public ArrayList<TopicInfo> list;
    /**
     * Set on the placeholder object returned by {@link #Null()}.
     */
    public boolean isErrorObj;

    /**
     * Returns an instance with isErrorObj set and list left null, letting callers tell a failure
     * apart from an empty list.
     */
    public static HotTopic Null() {
        HotTopic result = new HotTopic();
        result.isErrorObj = true;
        return result;
    }
}
