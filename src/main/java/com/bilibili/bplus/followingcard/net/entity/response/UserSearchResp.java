/*
 * User search results. items has no JSON annotation, so it maps from a key named items.
 */
package com.bilibili.bplus.followingcard.net.entity.response;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.bilibili.bplus.followingcard.net.entity.UserSearchInfo;

import java.util.List;

@Keep
public class UserSearchResp extends SearchResp {
    @Nullable
    public List<UserSearchInfo> items;

    @Override
    public boolean isEmpty() {
        // A null list and an empty list both count as empty.
        return items == null || items.isEmpty();
    }
}
