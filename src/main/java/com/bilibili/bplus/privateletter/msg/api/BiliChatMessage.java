/*
 * Holds one chat message as mapped from JSON by fastjson. Identity rests on the message id plus
 * its cursor. A copy constructor duplicates every field.
 */
package com.bilibili.bplus.privateletter.msg.api;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class BiliChatMessage {
    @JSONField(name = "cursor")
    public long mCursor;
    @JSONField(name = "uname")
    public String mUserName;
    @JSONField(name = "avatar_url")
    public String mAvatar;
    @JSONField(name = "mid")
    public long mMid;
    @JSONField(name = "is_me")
    public int mIsMe;
    @JSONField(name = "message")
    public String mMessage;
    @JSONField(name = "send_time")
    public long mSendTime;
    /**
     * The only field without a JSONField mapping; the copy constructor still carries it over.
     */
    public int mStatus;
    @JSONField(name = "id")
    public long mId;

    @Override
    public String toString() {
        // Leaves out the avatar, mid, id and status.
        return "BiliChatMessage{" +
                "mCursor='" + mCursor + '\'' +
                ", mUserName='" + mUserName + '\'' +
                ", mMessage='" + mMessage + '\'' +
                ", mSendTime=" + mSendTime +
                ", mIsMe=" + mIsMe +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BiliChatMessage chatMessage = (BiliChatMessage) o;

        // Only mId and mCursor decide equality, so two instances that differ in text, status or
        // sender are still equal.
        if (mId != chatMessage.mId) return false;
        if (mCursor != chatMessage.mCursor) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Each long is folded to an int by xoring its high and low halves, over the same two
        // fields as equals.
        int result = ((int) (mCursor ^ (mCursor >>> 32)));
        result = 31 * result + ((int) (mId ^ (mId >>> 32)));
        return result;
    }

    public BiliChatMessage() {
    }

    /**
     * Copies every field one by one; strings are shared references, and src must not be null.
     */
    public BiliChatMessage(BiliChatMessage src) {
        this.mUserName = src.mUserName;
        this.mAvatar = src.mAvatar;
        this.mMid = src.mMid;
        this.mCursor = src.mCursor;
        this.mIsMe = src.mIsMe;
        this.mMessage = src.mMessage;
        this.mSendTime = src.mSendTime;
        this.mId = src.mId;
        this.mStatus = src.mStatus;
    }
}
