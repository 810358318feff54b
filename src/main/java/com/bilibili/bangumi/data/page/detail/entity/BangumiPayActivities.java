/*
 * Plain holder pairing a string id with a list of pendants; callers must null-check the list,
 * since it may be missing.
 */
package com.bilibili.bangumi.data.page.detail.entity;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.bilibili.bangumi.data.page.detail.BangumiPendant;

import java.util.List;

@SuppressWarnings("WeakerAccess")
@Keep
public class BangumiPayActivities {

    public String id;

    @Nullable
    public List<BangumiPendant> pendants;

}
