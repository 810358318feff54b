package com.bilibili.bplus.im.protobuf;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

/**
 * The kinds of message the server sends: the chat ones keep ChatMessage's type numbers; the system ones keep the notification types (201-213), the notice ones are our own numbering.
 */
public enum MsgType implements WireEnum {
    EN_MSG_TYPE_TEXT(1),
    EN_MSG_TYPE_PIC(2),
    EN_MSG_TYPE_AUDIO(3),
    EN_MSG_TYPE_SHARE(4),
    EN_MSG_TYPE_DRAW_BACK(5),
    EN_MSG_TYPE_CUSTOM_FACE(6),
    EN_MSG_TYPE_SHARE_V2(7),
    EN_MSG_TYPE_SYS_GROUP_DISSOLVED(201),
    EN_MSG_TYPE_SYS_GROUP_JOINED(202),
    EN_MSG_TYPE_SYS_GROUP_MEMBER_EXITED(203),
    EN_MSG_TYPE_SYS_GROUP_ADMIN_FIRED(204),
    EN_MSG_TYPE_SYS_GROUP_MEMBER_KICKED(205),
    EN_MSG_TYPE_SYS_GROUP_ADMIN_KICK_OFF(206),
    EN_MSG_TYPE_SYS_GROUP_ADMIN_DUTY(207),
    EN_MSG_TYPE_SYS_GROUP_AUTO_CREATED(208),
    EN_MSG_TYPE_SYS_FRIEND_APPLY(210),
    EN_MSG_TYPE_SYS_FRIEND_APPLY_ACK(211),
    EN_MSG_TYPE_SYS_GROUP_APPLY_FOR_JOINING(212),
    EN_MSG_TYPE_SYS_GROUP_ADMIN_ACCEPTED_USER_APPLY(213),
    EN_MSG_TYPE_CHAT_MEMBER_JOINED(301),
    EN_MSG_TYPE_CHAT_MEMBER_EXITED(302),
    EN_MSG_TYPE_CHAT_GROUP_FREEZED(303),
    EN_MSG_TYPE_CHAT_GROUP_DISSOLVED(304),
    EN_MSG_TYPE_CHAT_GROUP_CREATED(305),
    EN_MSG_TYPE_CHAT_POPUP_SESSION(306),
    EN_MSG_TYPE_NOTIFY_NEW_UP_RECIEVED(401),
    EN_MSG_TYPE_NOTIFY_NEW_REPLY_RECIEVED(402),
    EN_MSG_TYPE_NOTIFY_NEW_AT_RECIEVED(403),
    EN_MSG_TYPE_NOTIFY_NEW_PRAISE_RECIEVED(404),
    EN_MSG_TYPE_NOTIFY_NEW_REPLY_RECIEVED_V2(405),
    EN_MSG_TYPE_NOTIFY_NEW_AT_RECIEVED_V2(406),
    EN_MSG_TYPE_NOTIFY_NEW_PRAISE_RECIEVED_V2(407),
    EN_MSG_TYPE_NOTICE_WATCH_LIST(408),
    EN_MSG_TYPE_GROUP_MEMBER_CHANGED(501),
    EN_MSG_TYPE_GROUP_STATUS_CHANGED(502),
    EN_MSG_TYPE_GROUP_DYNAMIC_CHANGED(503),
    EN_MSG_TYPE_GROUP_LIST_CHANGED(504),
    EN_MSG_TYPE_GROUP_DETAIL_CHANGED(505),
    EN_MSG_TYPE_GROUP_MEMBER_ROLE_CHANGED(506);

    public static final ProtoAdapter<MsgType> ADAPTER = ProtoAdapter.newEnumAdapter(MsgType.class);

    private final int value;

    MsgType(int value) {
        this.value = value;
    }

    /** The constant for the value, or null. */
    public static MsgType fromValue(int value) {
        for (MsgType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }

    @Override
    public int getValue() {
        return value;
    }
}
