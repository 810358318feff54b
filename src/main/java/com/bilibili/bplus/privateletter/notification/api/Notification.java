/*
 * Holds unread counters per category, filled by fastjson. getTotalCount adds all five, while
 * getNotifyCount leaves out chat messages; for example, 2 replies, 1 at and 5 chats give 8 and 3.
 */
package com.bilibili.bplus.privateletter.notification.api;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class Notification implements Cloneable {
    @JSONField(name = "reply")
    public int mReplyCount;
    @JSONField(name = "at")
    public int mAtCount;
    @JSONField(name = "like")
    public int mPraiseCount;
    @JSONField(name = "sys_msg")
    public int mNotifyCount;
    @JSONField(name = "chat")
    public int mMessageCount;

    public int getTotalCount() {
        return mReplyCount + mAtCount + mPraiseCount + mNotifyCount + mMessageCount;
    }

    public int getNotifyCount() {
        return mReplyCount + mAtCount + mPraiseCount + mNotifyCount;
    }

    @Override
    public Notification clone() throws CloneNotSupportedException {
        return (Notification) super.clone();
    }

    @Override
    public String toString() {
        return "Notification{" +
                "mReplyCount=" + mReplyCount +
                ", mAtCount=" + mAtCount +
                ", mPraiseCount=" + mPraiseCount +
                ", mNotifyCount=" + mNotifyCount +
                ", mMessageCount=" + mMessageCount +
                ", totalCount=" + getTotalCount() +
                '}';
    }
}
