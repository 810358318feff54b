/*
 * Represents one chat message, both as a record keyed by a local id and as a Parcelable passed
 * between Android components. type splits user messages from system and group events at
 * SYSTEM_MSG_DIVIDER, and status holds the send state. msgKey is filled in once the server accepts
 * the message. The sender's user record is looked up lazily through UserStore and cached.
 * Mentioned users are kept both as a comma-separated atUids string and as a parsed list that the
 * two at-uid accessors keep in step.
 */
package com.bilibili.bplus.im.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.player.ErrorReporter2;
import app.player.IMCore;
import app.player.UserStore;

import com.alibaba.fastjson.JSON;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class ChatMessage implements Parcelable {

    /**
     * Types below this value count as user messages; 100 and above are system or group events.
     */
    public static final int SYSTEM_MSG_DIVIDER = 100;

    public static final int TYPE_TEXT = 1;
    public static final int TYPE_PIC = 2;
    public static final int TYPE_AUDIO = 3;
    public static final int TYPE_DRAW_BACK = 5;
    public static final int TYPE_SHARE = 4;
    public static final int TYPE_SHARE_V2 = 7;
    public static final int TYPE_STICKER = 6;
    public static final int TYPE_MINI_APP = 9;

    public static final int TYPE_SYSTEM = SYSTEM_MSG_DIVIDER;
    public static final int TYPE_MEMBER_JOINED = 301;
    public static final int TYPE_MEMBER_EXITED = 302;
    public static final int TYPE_GROUP_FREEZED = 303;
    public static final int TYPE_GROUP_DISSOLVED = 304;
    public static final int TYPE_GROUP_CREATED = 305;
    public static final int TYPE_GROUP_JOIN = 306;

    public static final int TYPE_UI_ONLY = -1024;
    /**
     * Equals -1025; both UI-only values are negative, so isUserMessage also returns true for them.
     */
    public static final int TYPE_DATE_LABEL = TYPE_UI_ONLY -1;


    public static final int STATUS_SENDING = 1;
    public static final int STATUS_SUCCESS = 2;
    public static final int STATUS_FAILED = 3;

    public @interface MessageType {

    }




    /**
     * Boxed so it can be null; writeToParcel uses writeValue so that a null survives the round
     * trip.
     */
    private Long id; //本地主键

    private long clientSeqId;

    private long msgKey;//消息发送成功以后服务器返回的key
    private String content;
    private int type;

    private long senderUid;

    private long receiveId;//群聊是conversationId，私聊是对方id

    private int conversationType;//单聊还是群聊

    private int status;

    private long seqNo;

    private int errCode;//服务器返回的错误码

    /**
     * Null is allowed and is carried through a Parcel as -1.
     */
    private Date timestamp;

    private User sender;

    private GroupMemberInfo senderInGroup;
    private GroupMember senderRole;

    private UserDetail userDetail;

    private String errMsg;

    private String atUids;

    private List<Long> atUidList;

    /**
     * Compares only against the divider: TYPE_SHARE_V2 (7) is a user message, while
     * TYPE_MEMBER_JOINED (301) is not.
     */
    public boolean isUserMessage() {
        return type < SYSTEM_MSG_DIVIDER;
    }

    /**
     * Compares against the uid that IMCore holds at call time, so the answer follows whichever
     * user is current.
     */
    public boolean isSendFromMe() {
        return IMCore.getInstance().getCurrentUid() == senderUid;
    }

    /**
     * Adds the group-created and group-join events to the user messages.
     */
    public boolean isConversationMessage() {
        return isUserMessage() || type == TYPE_GROUP_CREATED || type == TYPE_GROUP_JOIN;
    }


    public ChatMessage(Long id, long msgKey, String content, int type, long senderUid,
                       int conversationType, long receiveId, int status, long seqNo,
                       Date timestamp, String atUids) {
        this.id = id;
        this.msgKey = msgKey;
        this.content = content;
        this.type = type;
        this.senderUid = senderUid;
        this.conversationType = conversationType;
        this.receiveId = receiveId;
        this.status = status;
        this.seqNo = seqNo;
        this.timestamp = timestamp;
        this.atUids = atUids;
    }

    public ChatMessage() {
    }

    /**
     * Allowed when the timestamp is missing or at most 2 * 60 * 1000 = 120000 ms old: a message
     * sent 119 s ago passes, and one sent 121 s ago does not.
     */
    public boolean canDrawBack() {
        return timestamp == null || (System.currentTimeMillis() - timestamp.getTime()) <= 2 * 60 * 1000;
    }

    /**
     * Parses content with fastjson into the given class; each call parses again, and nothing is
     * cached.
     */
    public <T> T parseContentModel(Class<T> clzz) {
        return JSON.parseObject(content, clzz);
    }

    /**
     * Looks the sender up once and caches the result. If UserStore throws, the error is reported,
     * sender stays null, and the next call tries again.
     */
    public User getSender() {
        if (sender == null) {
            try {
                sender = UserStore.getUser(senderUid);
            } catch (Exception e) {
                ErrorReporter2.report(e);
            }
        }
        return sender;
    }

    /**
     * Falls back to the uid as text when no sender is found or its nickname is empty; for example,
     * uid 42 gives "42".
     */
    public String getDisplayName() {
        String displayName = null;
        if (getSender() != null) {
            displayName = getSender().getNickName();
            if (TextUtils.isEmpty(displayName))
                displayName = senderUid + "";
        } else {
            displayName = senderUid + "";
        }

        return displayName;
    }

    /**
     * Without a senderRole the value 3 is returned, so callers always get a number.
     */
    public int getRoleValue() {
        if (senderRole == null) {
            return 3;
        }
        return senderRole.getRole();
    }

    public void setSender(User sender) {
        this.sender = sender;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getMsgKey() {
        return msgKey;
    }

    public void setMsgKey(long msgKey) {
        this.msgKey = msgKey;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getSenderUid() {
        return senderUid;
    }

    public void setSenderUid(long senderUid) {
        this.senderUid = senderUid;
    }

    public int getConversationType() {
        return conversationType;
    }

    public void setConversationType(int conversationType) {
        this.conversationType = conversationType;
    }

    public boolean isDrawBackType() {
        return type == TYPE_DRAW_BACK;
    }

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public long getReceiveId() {
        return receiveId;
    }

    public void setReceiveId(long receiveId) {
        this.receiveId = receiveId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * An int argument picks this overload and is widened into the long field, like the long setter
     * below.
     */
    public void setClientSeqId(int clientSeqId) {
        this.clientSeqId = clientSeqId;
    }

    public void setSenderRole(GroupMember senderRole) {
        this.senderRole = senderRole;
    }

    public void setSenderInGroup(GroupMemberInfo senderInGroup) {
        this.senderInGroup = senderInGroup;
    }

    public long getClientSeqId() {
        return clientSeqId;
    }

    public void setClientSeqId(long clientSeqId) {
        this.clientSeqId = clientSeqId;
    }

    public GroupMemberInfo getSenderInGroup() {
        return senderInGroup;
    }

    public void setUserDetail(UserDetail userDetail) {
        this.userDetail = userDetail;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    /**
     * Parses atUids on the first call and caches the list, so "12,34" becomes [12, 34]. A null or
     * empty atUids leaves the result null. If any part is not a number, the error is reported and
     * null is returned; because nothing was cached, the next call parses again.
     */
    public List<Long> getAtUidList() {
        if(atUidList==null){
            try{
                if(!TextUtils.isEmpty(atUids)){
                    atUidList = new LinkedList<>();
                    String[] strings = atUids.split(",");
                    for(String uid : strings){
                        atUidList.add(Long.parseLong(uid));
                    }
                }
            }catch (Exception e){
                ErrorReporter2.report(e);
                atUidList = null;
                return null;
            }
        }
        return atUidList;
    }

    /**
     * Stores the list and rebuilds atUids by joining it with commas, so [12, 34] gives "12,34". A
     * null or empty list leaves the previous atUids in place.
     */
    public void setAtUidList(List<Long> atUidList) {
        this.atUidList = atUidList;
        if(atUidList!=null && atUidList.size()>0){
            StringBuilder builder = new StringBuilder();
            for(int i=0; i<atUidList.size(); i++){
                builder.append(atUidList.get(i));
                if(i<atUidList.size()-1){
                    builder.append(",");
                }
            }
            this.atUids = builder.toString();
        }
    }

    @Override
    public String toString() {
        return "ChatMessage{" +
                "id=" + id +
                ", clientSeqId=" + clientSeqId +
                ", msgKey=" + msgKey +
                ", content='" + content + '\'' +
                ", type=" + type +
                ", convestion_type=" + conversationType +
                ", timeStamp=" + timestamp +
                ", senderUid=" + senderUid +
                ", receiverUid=" + receiveId +
                ", status=" + status +
                ", sendRole=" + (senderRole==null?"null":senderRole.getRole()) +
                '}';
    }

    public long getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(long seqNo) {
        this.seqNo = seqNo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor exactly. id goes through writeValue so
        // a null Long survives, and a null timestamp is written as -1.
        dest.writeValue(this.id);
        dest.writeLong(this.clientSeqId);
        dest.writeLong(this.msgKey);
        dest.writeString(this.content);
        dest.writeInt(this.type);
        dest.writeLong(this.senderUid);
        dest.writeInt(this.conversationType);
        dest.writeLong(this.receiveId);
        dest.writeInt(this.status);
        dest.writeLong(this.seqNo);
        dest.writeInt(this.errCode);
        dest.writeLong(this.timestamp != null ? this.timestamp.getTime() : -1);
        // sender, senderInGroup and senderRole are written as nested Parcelables; a null one is
        // read back as null.
        dest.writeParcelable(this.sender, flags);
        dest.writeParcelable(this.senderInGroup, flags);
        dest.writeParcelable(this.senderRole, flags);
        dest.writeString(this.atUids);
        dest.writeString(this.errMsg);
    }

    public String getAtUids() {
        return atUids;
    }

    public void setAtUids(String atUids) {
        this.atUids = atUids;
    }

    protected ChatMessage(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.clientSeqId = in.readLong();
        this.msgKey = in.readLong();
        this.content = in.readString();
        this.type = in.readInt();
        this.senderUid = in.readLong();
        this.conversationType = in.readInt();
        this.receiveId = in.readLong();
        this.status = in.readInt();
        this.seqNo = in.readLong();
        this.errCode = in.readInt();
        // -1 is the marker that writeToParcel uses for a null timestamp.
        long tmpTimestamp = in.readLong();
        this.timestamp = tmpTimestamp == -1 ? null : new Date(tmpTimestamp);
        this.sender = in.readParcelable(User.class.getClassLoader());
        this.senderInGroup = in.readParcelable(GroupMemberInfo.class.getClassLoader());
        this.senderRole = in.readParcelable(GroupMember.class.getClassLoader());
        this.atUids = in.readString();
        this.errMsg = in.readString();
    }

    /**
     * Android uses this creator to rebuild messages, and arrays of them, from a Parcel.
     */
    public static final Creator<ChatMessage> CREATOR = new Creator<ChatMessage>() {
        @Override
        public ChatMessage createFromParcel(Parcel source) {
            return new ChatMessage(source);
        }

        @Override
        public ChatMessage[] newArray(int size) {
            return new ChatMessage[size];
        }
    };
}
