package com.bilibili.bplus.im.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ConversationState implements Parcelable {

    public static final int LAST_SEQNO_HAS_UPDATED = -2;
    public static final int LAST_SEQNO_INIT = -1;

    public String conversationId;
    public int unReadCount;
    public long lastMessageId;
    public long timestamp;
    public long lastReadMessageId;
    public int atStatus;
    public long atMsgId;
    public long LastReadSeqno;
    public long LastSeqno = -1;


    public static final int STATUS_AT_NONE = 0;
    public static final int STATUS_AT_ME = 1;


    public ConversationState() {
    }

    public ConversationState(String conversationId, int unReadCount, long lastMessageId, long timestamp) {
        this.conversationId = conversationId;
        this.unReadCount = unReadCount;
        this.lastMessageId = lastMessageId;
        this.timestamp = timestamp;
        lastReadMessageId = 0;
        atStatus = STATUS_AT_NONE;
    }

    public ConversationState(String conversationId, int unReadCount,
                             long lastMessageId, long timestamp, long lastReadMessageId, int atStatus, long atMsgId,
                             long LastReadSeqno, long LastSeqno) {
        this.conversationId = conversationId;
        this.unReadCount = unReadCount;
        this.lastMessageId = lastMessageId;
        this.timestamp = timestamp;
        this.lastReadMessageId = lastReadMessageId;
        this.atStatus = atStatus;
        this.atMsgId = atMsgId;
        this.LastReadSeqno = LastReadSeqno;
        this.LastSeqno = LastSeqno;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public long getLastMessageId() {
        return lastMessageId;
    }

    public void setLastMessageId(long lastMessageId) {
        this.lastMessageId = lastMessageId;
    }

    ///////////////////////////Parcelable//////////////////////

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.conversationId);
        dest.writeInt(this.unReadCount);
        dest.writeLong(this.lastMessageId);
    }

    protected ConversationState(Parcel in) {
        this.conversationId = in.readString();
        this.unReadCount = in.readInt();
        this.lastMessageId = in.readLong();
    }

    public static final Creator<ConversationState> CREATOR = new Creator<ConversationState>() {
        @Override
        public ConversationState createFromParcel(Parcel source) {
            return new ConversationState(source);
        }

        @Override
        public ConversationState[] newArray(int size) {
            return new ConversationState[size];
        }
    };

    public long getLastReadMessageId() {
        return lastReadMessageId;
    }

    public void setLastReadMessageId(long last_read_mid) {
        this.lastReadMessageId = last_read_mid;
    }

    public int getAtStatus() {
        return atStatus;
    }

    public void setAtStatus(int atStatus) {
        this.atStatus = atStatus;
    }

    public long getAtMsgId() {
        return atMsgId;
    }

    public void setAtMsgId(long atMsgId) {
        this.atMsgId = atMsgId;
    }

    public Long getLastReadSeqno() {
        return LastReadSeqno;
    }

    public void setLastReadSeqno(Long LastreadSeqno) {
        this.LastReadSeqno = LastreadSeqno;
    }

    public void setLastReadSeqno(long last_read_Seqno) {
        this.LastReadSeqno = last_read_Seqno;
    }

    public long getLastSeqno() {
        return LastSeqno;
    }

    public void setLastSeqno(long LastSeqno) {
        this.LastSeqno = LastSeqno;
    }
}
