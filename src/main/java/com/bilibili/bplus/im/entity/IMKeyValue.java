/*
 * A stored setting: a long key chosen from the KEY_ constants, with its value kept as text. Keys 1
 * to 3 hold notification read and clear times and a group notify flag. Keys 4 to 10 are
 * deprecated, and 11 to 27 are later keys. A new key should take a number not yet listed, so it
 * never reads a value stored under an older key.
 */
package com.bilibili.bplus.im.entity;

public class IMKeyValue {
    /**
     * Deprecated keys keep their numbers so that stored rows using 4 to 10 are not mistaken for
     * newer settings.
     */
    @Deprecated
    public static final long KEY_CONTACTS_LIST_FRIEND_EXPAND = 4;//联系人列表好友是否展开
    @Deprecated
    public static final long KEY_CONTACTS_LIST_FANS_GROUP_EXPAND = 5;//联系人列表粉丝群是否展开
    @Deprecated
    public static final long KEY_MSG_UNREAD_COUT = 6;//消息总未读消息数
    @Deprecated
    public static final long KEY_CONTACTS_LIST_OFFICIAL_GROUP_EXPAND = 7;//联系人列表官方群是否展开
    @Deprecated
    public static final long KEY_CONTACTS_LIST_FRIEND_GROUP_EXPAND = 8;//联系人列表朋友群是否展开
    @Deprecated
    public static final long KEY_LETTER_UNREAD_COUNT = 9; //私信未读数
    @Deprecated
    public static final long KEY_OLD_NOTICE_COUNT = 10; //旧版at+回复总数

    public static final long KEY_HAS_NEW_UNJOIN_GROUP_UNREAD=11;//新的一个群有未读
    public static final long KEY_MY_GROUP_HINT_SHOW =12;//“我的群聊”提示是否显示

    public static final long KEY_CONTACTS_LIST_ROLE_MEMBER_EXPAND = 13;//身份分组 我是群员是否展开
    public static final long KEY_CONTACTS_LIST_ROLE_ADMIN_EXPAND = 14;//身份分组 我是管理员是否展开
    public static final long KEY_CONTACTS_LIST_ROLE_OWNER_EXPAND = 15;//身份分组 我是群主是否展开
    public static final long KEY_IS_SHOW_UNFOLLOW = 16;//是否显示未关注消息
    public static final long KEY_UNREAD_NOTIFY = 17;//未读通知警告
    public static final long KEY_CLOSED_NEWS_ID = 18;//已关闭快讯ID

    public static final long KEY_FIRST_SIGN = 19;//是否首次打开sign
    public static final long KEY_FIRST_ENTER = 20;//首次进入私聊页

    public static final long KEY_HAS_SHOW_LIVE_HINT = 21;//是否显示直播间提示
    public static final long KEY_BILIBILI_ACCOUNT_LIST = 22;

    public static final long KEY_SPECIAL_FOLLOW_LIST = 23;//特别关注列表

    public static final long KEY_LAST_UP_MESSAGE = 24;//up主最后一条未读消息

    public static final long KEY_MAX_TS = 25;//ws拉取其他设备信息的时间戳最大值

    public static final long KEY_MAX_CONVERSATION_COUNT = 26;//会话缓存最大数值

    public static final long KEY_TEENAGER_MODE_UID_LIST = 27;//账号是否进入青少模式列表


    /**
     * Numbered below the deprecated block, next to keys 1 and 2.
     */
    public static final long KEY_ALL_GROUP_NOTIFY = 3;

    public static final long KEY_NOTIFICATION_READ_TIME = 1;
    public static final long KEY_NOTIFICATION_CLEAR_TIME = 2;

    /**
     * One of the KEY_ constants; nothing in this class checks that the number is in the list.
     */
    private long key;
    /**
     * Text only, so numbers, flags and lists must be turned into a string to store them and parsed
     * again to read them.
     */
    private String value;

    public IMKeyValue(long key, String value){
        this.key = key;
        this.value = value;
    }

    public IMKeyValue(){}

    public long getKey() {
        return key;
    }

    public void setKey(long key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }


}
