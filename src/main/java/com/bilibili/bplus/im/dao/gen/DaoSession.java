package com.bilibili.bplus.im.dao.gen;

import com.bilibili.bplus.im.entity.ChatGroup;
import com.bilibili.bplus.im.entity.ChatMessage;
import com.bilibili.bplus.im.entity.Conversation;
import com.bilibili.bplus.im.entity.ConversationState;
import com.bilibili.bplus.im.entity.User;
import com.bilibili.bplus.im.entity.GroupMember;
import com.bilibili.bplus.im.entity.GroupMemberInfo;
import com.bilibili.bplus.im.entity.Notification;
import com.bilibili.bplus.im.entity.FollowInfo;
import com.bilibili.bplus.im.entity.FriendInfo;
import com.bilibili.bplus.im.entity.IMKeyValue;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/** The IM database's session: one DAO a table. */
public class DaoSession extends AbstractDaoSession {

    private final ChatGroupDao chatGroupDao;
    private final ChatMessageDao chatMessageDao;
    private final ConversationDao conversationDao;
    private final ConversationStateDao conversationStateDao;
    private final UserDao userDao;
    private final GroupMemberDao groupMemberDao;
    private final GroupMemberInfoDao groupMemberInfoDao;
    private final NotificationDao notificationDao;
    private final FollowInfoDao followInfoDao;
    private final FriendInfoDao friendInfoDao;
    private final IMKeyValueDao iMKeyValueDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);
        chatGroupDao = new ChatGroupDao(config(daoConfigMap, ChatGroupDao.class, type), this);
        registerDao(ChatGroup.class, chatGroupDao);
        chatMessageDao = new ChatMessageDao(config(daoConfigMap, ChatMessageDao.class, type), this);
        registerDao(ChatMessage.class, chatMessageDao);
        conversationDao = new ConversationDao(config(daoConfigMap, ConversationDao.class, type), this);
        registerDao(Conversation.class, conversationDao);
        conversationStateDao = new ConversationStateDao(config(daoConfigMap, ConversationStateDao.class, type), this);
        registerDao(ConversationState.class, conversationStateDao);
        userDao = new UserDao(config(daoConfigMap, UserDao.class, type), this);
        registerDao(User.class, userDao);
        groupMemberDao = new GroupMemberDao(config(daoConfigMap, GroupMemberDao.class, type), this);
        registerDao(GroupMember.class, groupMemberDao);
        groupMemberInfoDao = new GroupMemberInfoDao(config(daoConfigMap, GroupMemberInfoDao.class, type), this);
        registerDao(GroupMemberInfo.class, groupMemberInfoDao);
        notificationDao = new NotificationDao(config(daoConfigMap, NotificationDao.class, type), this);
        registerDao(Notification.class, notificationDao);
        followInfoDao = new FollowInfoDao(config(daoConfigMap, FollowInfoDao.class, type), this);
        registerDao(FollowInfo.class, followInfoDao);
        friendInfoDao = new FriendInfoDao(config(daoConfigMap, FriendInfoDao.class, type), this);
        registerDao(FriendInfo.class, friendInfoDao);
        iMKeyValueDao = new IMKeyValueDao(config(daoConfigMap, IMKeyValueDao.class, type), this);
        registerDao(IMKeyValue.class, iMKeyValueDao);
    }

    private static DaoConfig config(Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap,
            Class<? extends AbstractDao<?, ?>> daoClass, IdentityScopeType type) {
        DaoConfig config = daoConfigMap.get(daoClass).clone();
        config.initIdentityScope(type);
        return config;
    }

    public ChatGroupDao getChatGroupDao() {
        return chatGroupDao;
    }

    public ChatMessageDao getChatMessageDao() {
        return chatMessageDao;
    }

    public ConversationDao getConversationDao() {
        return conversationDao;
    }

    public ConversationStateDao getConversationStateDao() {
        return conversationStateDao;
    }

    public UserDao getUserDao() {
        return userDao;
    }

    public GroupMemberDao getGroupMemberDao() {
        return groupMemberDao;
    }

    public GroupMemberInfoDao getGroupMemberInfoDao() {
        return groupMemberInfoDao;
    }

    public NotificationDao getNotificationDao() {
        return notificationDao;
    }

    public FollowInfoDao getFollowInfoDao() {
        return followInfoDao;
    }

    public FriendInfoDao getFriendInfoDao() {
        return friendInfoDao;
    }

    public IMKeyValueDao getIMKeyValueDao() {
        return iMKeyValueDao;
    }

    /** Forgets the entities that each DAO keeps in memory, so that later reads come from the database. */
    public void clear() {
        for (AbstractDao<?, ?> dao : getAllDaos()) {
            dao.detachAll();
        }
    }
}
