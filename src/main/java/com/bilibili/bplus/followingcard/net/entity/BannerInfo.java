package com.bilibili.bplus.followingcard.net.entity;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

/**
 * With no JSONField names, binding uses these field names; any of them may be null.
 */
@Keep()
public class BannerInfo {

    @Nullable
    public String title;
    @Nullable
    public String cover;
    @Nullable
    public String link;
    @Nullable
    public String comment;
}
