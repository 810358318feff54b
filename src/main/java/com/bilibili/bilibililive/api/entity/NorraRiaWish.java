package com.bilibili.bilibililive.api.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * The anchor's wish bottle (LiveStreamApi.fetchMyWishBottleList): whether it is open, the anchor's
 * wishes and how many the anchor may have.
 */
@Keep
public class NorraRiaWish {
    @JSONField(name = "status")
    public int mStatus;
    @JSONField(name = "user_wish_count")
    public int mUserWishCount;
    @JSONField(name = "user_wish_limit")
    public int mUserWishLimit;
    @JSONField(name = "list")
    public List<Wish> mList;

    /**
     * One wish: its kind, its text, how many gifts it asks and has, whether it passed review
     * (0 in review, 1 passed, 2 rejected), its state and when it was made.
     */
    @Keep
    public static class Wish {
        @JSONField(name = "id")
        public int mId;
        @JSONField(name = "type_id")
        public long mTypeId;
        @JSONField(name = "content")
        public String mContent;
        @JSONField(name = "wish_limit")
        public int mWishLimit;
        @JSONField(name = "wish_progress")
        public int mWishProgress;
        @JSONField(name = "audit_status")
        public int mAuditStatus;
        @JSONField(name = "status")
        public int mStatus;
        @JSONField(name = "ctime")
        public String mCtime;
    }
}
