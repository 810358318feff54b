package com.bilibili.bplus.im.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.player.FollowManager;
import app.player.ImSettingManager;
import app.player.IMChatUtils;
import app.player.RecalledMessage;

import com.bilibili.bplus.im.business.model.BaseTypedMessage;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class Conversation implements Parcelable {
    public static final int TYPE_TO_ONE = 1;
    public static final int TYPE_GROUP = 2;
    public static final int TYPE_TO_MULTI = 3;
    public static final int TYPE_NOTIFICATION = 101; // 通知中心
    public static final int TYPE_UNFOLLOW = 102; // 未关注
    public static final int TYPE_MY_GROUP = 103;
    public static final int TYPE_UP_ASSISANT = 104; // 助手

    public static final String NOTICE_ID = "notice";
    public static final String UP_ASSISTANT = "up_assistant";
    public static final String UNFOLLOW_ID = "unfollow";
    public static final String MY_GROUP_ID = "my_group";

    public static final int NOTIFY_NORMAL = 0;
    public static final int NOTIFY_CLOSE = 1;

    private String id;
    private int type;
    //to user ,other user mid
    //to group ,group id
    //notice  UP_ASSISTANT  UNFOLLOW_ID  MY_GROUP_ID
    private long receiveId;
    private int notifyStatus = NOTIFY_NORMAL;
    private Date lastReadTime;
    private BaseTypedMessage lastMsg;
    private boolean isReply = false;

    private ChatGroup group;//isto group
    private User friend;//at the same time only one of the two valid,(isto single)

    private long lastMessageId;
    private long lastMessageTime;

    /***default true**/
    private boolean isShow = true;

    private boolean isTop = false;
    //如果用户没有关注此账号但私信过我，需要将次会话加入未关注列表中
    private boolean isFollow;

    private DraftInfo draft;

    private List<String> containIds;

    private long topTime = 0;

    public long getTopTime() {
        return topTime;
    }

    public void setTopTime(long topTime) {
        this.topTime = topTime;
    }

    public static Conversation createUnFollowConversation() {
        Conversation c = new Conversation();
        c.setId(UNFOLLOW_ID);
        c.setType(TYPE_UNFOLLOW);
        return c;
    }

    public static Conversation createUpAssistantConversation() {
        Conversation c = new Conversation();
        c.setId(UP_ASSISTANT);
        c.setType(TYPE_UP_ASSISANT);
        return c;
    }

    public static Conversation createMyGroupConversation() {
        Conversation c = new Conversation();
        c.setId(MY_GROUP_ID);
        c.setType(TYPE_MY_GROUP);
        return c;
    }

    /**
     * 申明未关注列表中包含哪些会话
     */
    public void addContainConversation(String id) {
        if (containIds == null) {
            containIds = new LinkedList<>();
        }
        containIds.add(id);
    }

    public boolean isMyGroups() {
        return MY_GROUP_ID.equals(id);
    }

    public Conversation() {
    }

    public Conversation(int type, long receiveId) {
        this.id = IMChatUtils.buildConversationId(type, receiveId);
        this.receiveId = receiveId;
        this.type = type;
    }

    public boolean isReply() {
        return isReply;
    }

    public void setReply(boolean reply) {
        isReply = reply;
    }

    public void setContainIds(List<String> containIds) {
        this.containIds = containIds;
    }

    public List<String> getContainIds() {
        return containIds;
    }

    public boolean isFollow() {
        return isFollow;
    }

    public void setFollow(boolean follow) {
        isFollow = follow;
    }

    //////////getter setter//////////////

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getReceiveId() {
        return receiveId;
    }

    public void setReceiveId(long talkToUserUid) {
        this.receiveId = talkToUserUid;
    }

    public Date getLastReadTime() {
        return lastReadTime;
    }

    public void setLastReadTime(Date lastMessageReadTime) {
        this.lastReadTime = lastMessageReadTime;
    }

    public void setGroup(ChatGroup group) {
        if (group != null) {
            if (this.group == null) {
                this.group = group;
            } else {
                this.group.update(group);
            }
        }
    }

    public void setLastMsg(BaseTypedMessage msg) {
        this.lastMsg = msg;
    }

    public ChatGroup getGroup() {
        return group;
    }

    public BaseTypedMessage getLastMsg() {
        return lastMsg;
    }

    public User getFriend() {
        return friend;
    }

    public void setFriend(User friend) {
        this.friend = friend;
    }

    public long getLastMessageId() {
        return lastMessageId;
    }

    public void setLastMessageId(long lastMessageId) {
        this.lastMessageId = lastMessageId;
    }

    public long getLastMessageTime() {
        return lastMessageTime;
    }

    public void setLastMessageTime(long lastMessageTime) {
        this.lastMessageTime = lastMessageTime;
    }

    /////////////////helper//////////////

    public String getCover() {
        String ret = "";
        switch (type) {
            case TYPE_TO_ONE: {
                if (friend != null) {
                    ret = friend.getFace();
                }
                break;
            }

            case TYPE_GROUP: {
                if (group != null) {
                    ret = group.getCover();
                }
                break;
            }
        }
        if (TextUtils.isEmpty(ret)) {
            ret = "";
        }
        return ret;
    }

    public String getName() {
        String ret = "";
        switch (type) {
            case TYPE_TO_ONE: {
                if (friend != null) {
                    ret = friend.getNickName();
                } else {
                    ret = receiveId + "";
                }
                break;
            }

            case TYPE_GROUP: {
                if (group != null) {
                    ret = group.getName();
                }
                break;
            }

            case Conversation.TYPE_NOTIFICATION: {
                ret = "我是通知";
                break;
            }
        }
        if (TextUtils.isEmpty(ret)) {
            ret = "";
        }
        return ret;
    }

    public String getLastMessageContent() {
        String ret = "";
        if (lastMsg == null) {
            return ret;
        }

        switch (type) {
            case TYPE_TO_ONE: {   //单聊
                ret = lastMsg.getSimpleText();
                break;
            }

            case TYPE_GROUP: {    //群聊
                if (lastMsg.getDbMessage() != null) {
                    String nick = lastMsg.getDbMessage().getDisplayName();

                    // 只有在发送别人消息的时候，才需要取昵称添加
                    if (lastMsg.getSenderUid() != 0 && !(lastMsg instanceof RecalledMessage)) {
                        if (TextUtils.isEmpty(nick)) {
                            ret = lastMsg.getSimpleText();
                        } else {
                            ret = nick + ":" + lastMsg.getSimpleText();
                        }
                    } else {
                        ret = lastMsg.getSimpleText();
                    }
                }
                break;
            }
        }
        if (TextUtils.isEmpty(ret)) {
            ret = "";
        }
        return ret;

    }

    @Override
    public String toString() {
        return "Conversation{" +
                "id='" + id + '\'' +
                ", name=" + getName() +
                ", lastMessageTime=" + lastMessageTime +
                '}';
    }

    public int getNotifyStatus() {
        return notifyStatus;
    }

    public void setNotifyStatus(int notifyStatus) {
        this.notifyStatus = notifyStatus;
    }

    public boolean isNotify() {
        return notifyStatus == NOTIFY_NORMAL;
    }

    //获取当前会话最新消息ID
    public long getLatestMessageId() {
        if (lastMsg == null) {
            return 0;
        }
        return lastMsg.getId();
    }

    public boolean getIsShow() {
        return isShow;
    }

    public boolean isShow() {
        return isShow;
    }


    public void setIsShow(boolean show) {
        isShow = show;
    }


    public DraftInfo getDraft() {
        return draft;
    }

    public void setDraft(DraftInfo draft) {
        this.draft = draft;
    }

    public boolean getIsTop() {
        return isTop;
    }

    public boolean isTop() {
        return isTop;
    }

    public void setIsTop(boolean top) {
        isTop = top;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeInt(this.type);
        dest.writeLong(this.receiveId);
        dest.writeInt(this.notifyStatus);
        dest.writeLong(lastReadTime != null ? lastReadTime.getTime() : -1);
        dest.writeByte(this.isShow ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isTop ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.group, flags);
        dest.writeParcelable(this.friend, flags);
        dest.writeParcelable(this.draft, flags);
        dest.writeLong(this.lastMessageId);
    }

    protected Conversation(Parcel in) {
        this.id = in.readString();
        this.type = in.readInt();
        this.receiveId = in.readLong();
        this.notifyStatus = in.readInt();
        long t = in.readLong();
        this.lastReadTime = t == -1 ? null : new Date(t);
        this.isShow = in.readByte() != 0;
        this.isTop = in.readByte() != 0;
        this.group = in.readParcelable(ChatGroup.class.getClassLoader());
        this.friend = in.readParcelable(User.class.getClassLoader());
        this.draft = in.readParcelable(DraftInfo.class.getClassLoader());
        this.lastMessageId = in.readLong();
    }

    public static final Creator<Conversation> CREATOR = new Creator<Conversation>() {
        @Override
        public Conversation createFromParcel(Parcel source) {
            return new Conversation(source);
        }

        @Override
        public Conversation[] newArray(int size) {
            return new Conversation[size];
        }
    };

    public Conversation(String id, int type, long receiveId, int notifyStatus,
                        Date lastReadTime, boolean isShow, boolean isTop, boolean isReply, long topTime) {
        this.id = id;
        this.type = type;
        this.receiveId = receiveId;
        this.notifyStatus = notifyStatus;
        this.lastReadTime = lastReadTime;
        this.isShow = isShow;
        this.isTop = isTop;
        this.isReply = isReply;
        this.topTime = topTime;
    }

    public boolean getIsReply() {
        return isReply;
    }

    public void setIsReply(boolean is_reply) {
        this.isReply = is_reply;
    }


    /**
     * 判定消息是否已读
     *
     * @return true 表示未读 false 表示已读
     */
    public boolean hasUnread() {
        return lastReadTime == null || lastMessageTime > lastReadTime.getTime();
    }

    /**
     * 是否未关注
     *
     * @return 是否未关注
     */
    public boolean isUnfollow() {
        return getType() == TYPE_TO_ONE && !isFollow() && !isReply() && ImSettingManager.getInstance().setting != null &&
                ImSettingManager.getInstance().setting.isShowUnfollowedMsg()
                && !FollowManager.getInstance().isBlockedConversation(this);
    }
}
