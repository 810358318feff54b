package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/** The room's wish bottles as a viewer sees them (see LiveApiClient.getWishBottleList). */
@Keep
public class WishBottleUserSide {
    @JSONField(name = "list")
    public List<WishBottle> mList;

    /**
     * A wish of the anchor's: the gift type it asks for, how many of it have come (progress) out
     * of the limit, its text and the counts the viewer can give at a time. The list marks the one
     * selected.
     */
    @Keep
    public static class WishBottle {
        @JSONField(name = "id")
        public long mId;
        @JSONField(name = "type_id")
        public long mTypeId;
        @JSONField(name = "wish_limit")
        public int mWishLimit;
        @JSONField(name = "wish_progress")
        public int mWishProgress;
        @JSONField(name = "content")
        public String mContent;
        @JSONField(name = "ctime")
        public String mCtime;
        @JSONField(name = "count_map")
        public int[] mCountMap = new int[0];
        @JSONField(serialize = false, deserialize = false)
        public boolean mIsSelected;
    }
}
