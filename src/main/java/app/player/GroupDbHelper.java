/*
 * Reads and writes the IM's local group data through the greenDAO session from DbManager: chat
 * groups, group members with their roles, per-group member info, and the conversations and chat
 * messages tied to a group. Readers query the member table, often joined with the user or
 * member-info table, and build UserDetail or User results. Where no user row exists, a new User
 * with only its id set is returned in its place. Writers insert, replace or delete rows.
 * deleteGroup, syncGroups and mergeGroups wrap their steps in one database transaction, and the
 * deleting paths end by clearing the session.
 */
package app.player;

import com.bilibili.bplus.im.dao.gen.ChatGroupDao;
import com.bilibili.bplus.im.dao.gen.ChatMessageDao;
import com.bilibili.bplus.im.dao.gen.GroupMemberDao;
import com.bilibili.bplus.im.dao.gen.GroupMemberInfoDao;
import com.bilibili.bplus.im.dao.gen.UserDao;
import com.bilibili.bplus.im.entity.ChatGroup;
import com.bilibili.bplus.im.entity.Conversation;
import com.bilibili.bplus.im.entity.GroupMember;
import com.bilibili.bplus.im.entity.GroupMemberInfo;
import com.bilibili.bplus.im.entity.User;
import com.bilibili.bplus.im.entity.UserDetail;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.query.QueryBuilder;

public class GroupDbHelper {

    /**
     * With no stored row for this id, the incoming group is inserted as is. Otherwise the stored
     * group takes the incoming one through update() and is written back, so whatever update()
     * leaves alone on the stored row survives.
     */
    public static void saveGroup(ChatGroup group) {
        ChatGroup dbGroup = DbManager.getSession().getChatGroupDao().load(group.getId());
        if (dbGroup == null) {
            DbManager.getSession().getChatGroupDao().insertOrReplace(group);
        } else {
            dbGroup.update(group);
            DbManager.getSession().getChatGroupDao().insertOrReplace(dbGroup);
        }
    }

    /**
     * initId() runs on every entry before the single-transaction write, because insertOrReplace
     * matches existing rows by primary key.
     */
    public static void saveGroupMemberInfos(List<GroupMemberInfo> groupMemberInfos) {
        for (GroupMemberInfo info : groupMemberInfos) {
            info.initId();
        }
        DbManager.getSession().getGroupMemberInfoDao().insertOrReplaceInTx(groupMemberInfos);
    }

    /**
     * Returns the first member row for this group and user pair, or null when there is none;
     * limit(1) reads at most one row.
     */
    public static GroupMember getGroupMember(long groupId, long userId) {
        List<GroupMember> query = DbManager.getSession().getGroupMemberDao().queryBuilder().where
                (GroupMemberDao.Properties.GroupId.eq(groupId), GroupMemberDao.Properties.UserId.eq
                        (userId)).limit(1).list();
        GroupMember member = null;
        if (query != null && query.size() > 0) {
            member = query.get(0);
        }
        return member;
    }

    public static List<GroupMember> getGroupMembers(long groupId) {
        return DbManager.getSession().getGroupMemberDao().queryBuilder().where(GroupMemberDao
                .Properties.GroupId.eq(groupId)).list();
    }

    /**
     * Creators come before admins in the result because the two role queries are appended in that
     * order.
     */
    public static List<UserDetail> getAdminDetails(long groupId) {
        List<UserDetail> userDetailList = new LinkedList<>();
        // role 1: creator, role 2: admin
        userDetailList.addAll(getUserDetailsByRole(groupId, 1));
        userDetailList.addAll(getUserDetailsByRole(groupId, 2));

        return userDetailList;
    }

    public static List<UserDetail> getOrdinaryMemberDetails(long groupId) {
        // role 3: ordinary member
        return getUserDetailsByRole(groupId, 3);
    }

    /**
     * Builds one UserDetail per member of the given role in three passes. Member rows seed the
     * details with uid and role. A User join adds nickname, face and update time. A
     * GroupMemberInfo join adds fan level, guard level, medal color and info update time. A member
     * with no user or info row keeps default values in those fields.
     */
    public static List<UserDetail> getUserDetailsByRole(long groupId, int role) {
        List<GroupMember> members = new LinkedList<>();
        members.addAll(DbManager.getSession().getGroupMemberDao().queryBuilder().where
                (GroupMemberDao.Properties.GroupId.eq(groupId), GroupMemberDao.Properties.Role.eq
                        (role)).list());

        // Keyed by user id so the later joins can find each detail; the LinkedHashMap keeps the
        // member query's order, and a duplicate user id collapses to one entry.
        Map<Long, UserDetail> userDetails = new LinkedHashMap<>();

        for (GroupMember member : members) {
            UserDetail userDetail = new UserDetail();
            userDetail.uid = member.getUserId();
            userDetail.role = member.getRole();
            userDetails.put(member.getUserId(), userDetail);
        }

        // Same group and role filter as the member query, so each user returned here has a key
        // already seeded in the map.
        QueryBuilder<User> userQueryBuilder = DbManager.getSession().getUserDao().queryBuilder();
        userQueryBuilder.join(GroupMember.class, GroupMemberDao.Properties.UserId).where
                (GroupMemberDao.Properties.GroupId.eq(groupId), GroupMemberDao.Properties.Role.eq
                        (role));
        List<User> list = userQueryBuilder.list();
        if (list.size() > 0) {
            for (User user : list) {
                UserDetail userDetail = userDetails.get(user.getId());
                userDetail.nickName = user.getNickName();
                userDetail.face = user.getFace();
                userDetail.userUpdateTime = user.getUpdateTime();
            }
        }

        QueryBuilder<GroupMemberInfo> groupMemberInfoQueryBuilder = DbManager.getSession()
                .getGroupMemberInfoDao().queryBuilder();
        // Joins info rows to member rows on user id and keeps only members of this group and role.
        groupMemberInfoQueryBuilder.join(GroupMemberInfoDao.Properties.UserId, GroupMember.class,
                GroupMemberDao.Properties.UserId).where(GroupMemberDao.Properties.GroupId.eq
                (groupId), GroupMemberDao.Properties.Role.eq(role));

        // The join matches on user id only, and a user can have info rows for several groups, so
        // the info rows are also limited to this group.
        groupMemberInfoQueryBuilder.where(GroupMemberInfoDao.Properties.GroupId.eq(groupId));
        List<GroupMemberInfo> infos = groupMemberInfoQueryBuilder.list();
        if (infos.size() > 0) {
            for (GroupMemberInfo info : infos) {
                UserDetail detail = userDetails.get(info.getUserId());
                detail.fansLevel = info.getFansLevel();
                detail.guardLevel = info.getGuardLevel();
                detail.fansMedalColor = info.getFansMedalColor();
                detail.groupMemberInfoUpdateTime = info.getUpdateTime();
            }
        }

        // Map values are copied out in insertion order, so the result follows the member query's
        // order.
        List<UserDetail> result = new LinkedList<>();
        for (Map.Entry<Long, UserDetail> entry : userDetails.entrySet()) {
            result.add(entry.getValue());
        }

        return result;
    }

    /**
     * search group members by name.
     */
    public static List<UserDetail> searchGroupMemberDetails(long groupId, String searchKey) {
        // searchKey is wrapped in % on both sides, so it matches anywhere in the nickname; for
        // example "ab" matches "xaby". Any % or _ inside the key also acts as a LIKE wildcard.
        QueryBuilder<User> builder = DbManager.getSession().getUserDao().queryBuilder().where
                (UserDao.Properties.NickName.like("%" + searchKey + "%"));
        builder.join(GroupMember.class, GroupMemberDao.Properties.UserId).where
                (GroupMemberDao.Properties.GroupId.eq(groupId));

        List<User> searchList = builder.list();
        List<UserDetail> detailList = new LinkedList<>();
        if (searchList != null) {
            for (User u : searchList) {
                UserDetail detail = new UserDetail(u);

                // Role and fan fields come from two extra single-row lookups per user. A user with
                // no member or info row keeps the defaults from the UserDetail(User) constructor.
                GroupMember member = getGroupMember(groupId, u.getId());
                if (member != null) {
                    detail.role = member.getRole();
                }

                GroupMemberInfo info = getGroupMemberInfo(groupId, u.getId());
                if (info != null) {
                    detail.fansLevel = info.getFansLevel();
                    detail.fansMedalColor = info.getFansMedalColor();
                    detail.guardLevel = info.getGuardLevel();
                }

                detailList.add(detail);
            }
        }
        return detailList;
    }

    /**
     * search users with role.
     */
    public static List<User> searchGroupUsers(long groupId, int role, String searchKey) {
        // Same nickname match as searchGroupMemberDetails, further limited to members holding the
        // given role.
        QueryBuilder<User> builder = DbManager.getSession().getUserDao().queryBuilder().where
                (UserDao.Properties.NickName.like("%" + searchKey + "%"));
        builder.join(GroupMember.class, GroupMemberDao.Properties.UserId).where
                (GroupMemberDao.Properties.GroupId.eq(groupId), GroupMemberDao.Properties.Role.eq
                        (role));

        return builder.list();
    }

    public static GroupMemberInfo getGroupMemberInfo(long groupId, long userId) {
        List<GroupMemberInfo> query = DbManager.getSession().getGroupMemberInfoDao().queryBuilder
                ().where(GroupMemberInfoDao.Properties.GroupId.eq(groupId), GroupMemberInfoDao
                .Properties.UserId.eq(userId)).limit(1).list();
        GroupMemberInfo info = null;
        if (query != null && query.size() > 0) {
            info = query.get(0);
        }

        return info;
    }

    /**
     * Reads role 2 only, so creators (role 1) are not included. There is one result entry per
     * admin row, with an id-only User when the user table has no row.
     */
    public static List<User> getAdminUsers(long groupId) {
        List<GroupMember> gms = DbManager.getSession().getGroupMemberDao().queryBuilder().where
                (GroupMemberDao.Properties.GroupId.eq(groupId), GroupMemberDao.Properties.Role.eq
                        (2)).list();
        List<User> result = new LinkedList<>();
        for (GroupMember gm : gms) {
            User user = DbManager.getSession().getUserDao().load(gm.getUserId());
            if (user == null) {
                user = new User();
                user.setId(gm.getUserId());
            }
            result.add(user);
        }
        return result;
    }

    public static List<User> getOrdinaryUsers(long groupId, int limit) {
        // limit caps the member rows read before the user lookups, so at most limit users come
        // back.
        List<GroupMember> gms = DbManager.getSession().getGroupMemberDao().queryBuilder().where
                (GroupMemberDao.Properties.GroupId.eq(groupId), GroupMemberDao.Properties.Role.eq
                        (3)).limit(limit).list();
        List<User> result = new LinkedList<>();
        for (GroupMember gm : gms) {
            User user = DbManager.getSession().getUserDao().load(gm.getUserId());
            if (user == null) {
                user = new User();
                user.setId(gm.getUserId());
            }
            result.add(user);
        }
        return result;
    }

    /**
     * Returns null only when the group row is missing. A missing owner user still yields an
     * id-only User.
     */
    public static User getGroupOwner(long groupId) {
        ChatGroup group = DbManager.getSession().getChatGroupDao().load(groupId);
        if (group == null) {
            return null;
        }

        User user = DbManager.getSession().getUserDao().load(group.getOwnerId());
        if (user == null) {
            user = new User();
            user.setId(group.getOwnerId());
        }

        return user;
    }

    /**
     * 全量数据替换
     */
    public static void replaceGroupMembers(long groupId, List<GroupMember> members) {
        //删除本地群成员
        DbManager.getSession().getGroupMemberDao().queryBuilder().where(GroupMemberDao.Properties
                .GroupId.eq(groupId)).buildDelete().executeDeleteWithoutDetachingEntities();
        //插入现有群成员
        DbManager.getSession().getGroupMemberDao().insertInTx(members);
    }

    /**
     * The argument order is user id, then group id, unlike getGroupMemberInfo. With no info row
     * this returns true; otherwise the row's needUpdate() decides.
     */
    public static boolean needMemberInfoUpdate(long userId, long group_id) {
        List<GroupMemberInfo> query = DbManager.getSession().getGroupMemberInfoDao().queryBuilder
                ().where(GroupMemberInfoDao.Properties.UserId.eq(userId), GroupMemberInfoDao
                .Properties.GroupId.eq(group_id)).limit(1).list();
        if (query == null || query.size() == 0) {
            return true;
        }
        return query.get(0).needUpdate();
    }

    /**
     * get the group from db.
     */
    public static ChatGroup getChatGroup(long groupId) {
        // A null session yields null instead of an exception.
        return DbManager.getSession() != null ? DbManager.getSession().getChatGroupDao().load
                (groupId) : null;
    }

    /**
     * find the first owned group of type 0.
     */
    public static ChatGroup getOwnedGroup(long uid) {
        // Returns the first matching row, or null when there is none.
        List<ChatGroup> query = DbManager.getSession().getChatGroupDao().queryBuilder().where
                (ChatGroupDao.Properties.OwnerId.eq(uid), ChatGroupDao.Properties.Type.eq(0)).limit(1).list();

        return query.size() > 0 ? query.get(0) : null;
    }

    /**
     * remove members using uids.
     */
    public static void removeGroupMembers(List<Long> uids, long groupId) {
        // Each uid is looked up and deleted on its own, outside any transaction. A uid with no
        // member row in this group is skipped.
        for (Long uid : uids) {
            GroupMember member = getGroupMember(groupId, uid);
            if (member != null) {
                DbManager.getSession().getGroupMemberDao().delete(member);
            }
        }
    }

    /**
     * delete group in transaction
     */
    public static void deleteGroup(long groupId) {
        // Deletes member rows, member info, the group's chat messages, the group row and its
        // conversation as one unit. If an exception is thrown before setTransactionSuccessful,
        // nothing is committed.
        DbManager.getSession().getDatabase().beginTransaction();
        DbManager.getSession().getGroupMemberDao().queryBuilder().where(GroupMemberDao.Properties
                .GroupId.eq(groupId)).buildDelete().executeDeleteWithoutDetachingEntities();

        DbManager.getSession().getGroupMemberInfoDao().queryBuilder().where
                (GroupMemberInfoDao.Properties.GroupId.eq(groupId)).buildDelete()
                .executeDeleteWithoutDetachingEntities();
        // conversation type 2: group
        DbManager.getSession().getChatMessageDao().queryBuilder().where(ChatMessageDao.Properties
                .ReceiveId.eq(groupId), ChatMessageDao.Properties.ConversationType.eq
                (2)).buildDelete()
                .executeDeleteWithoutDetachingEntities();
        DbManager.getSession().getChatGroupDao().deleteByKey(groupId);
        DbManager.getSession().getConversationDao().deleteByKey(IMChatUtils.buildConversationId
                (2, groupId));

        // The deletes commit only when setTransactionSuccessful runs before endTransaction;
        // endTransaction without it rolls them back.
        DbManager.getSession().getDatabase().setTransactionSuccessful();
        DbManager.getSession().getDatabase().endTransaction();
        // Clearing the session drops entities cached for the deleted rows, so later load() calls
        // do not return them.
        DbManager.getSession().clear();
    }

    /**
     * get groups by member role
     */
    public static List<ChatGroup> getGroupsByMemberRole(int memberRole) {
        // Sorted by id ascending; a null result becomes an empty list.
        List<ChatGroup> groups = DbManager.getSession().getChatGroupDao().queryBuilder().where
                (ChatGroupDao.Properties.MemberRole.eq(memberRole)).orderAsc(ChatGroupDao
                .Properties.Id).list();
        return groups == null ? new ArrayList<ChatGroup>() : groups;
    }

    public static long countManagedGroups() {
        // Counts groups with type 0 and member role 1.
        return DbManager.getSession().getChatGroupDao().queryBuilder().where(ChatGroupDao
                .Properties.Type.eq(0), ChatGroupDao.Properties.MemberRole.eq(1))
                .orderAsc(ChatGroupDao.Properties.Id).count();
    }

    public static List<ChatGroup> searchGroups(String key) {
        // Matches when the name or the id contains key. The numeric id is compared as text, so key
        // "12" matches id 3121.
        return DbManager.getSession().getChatGroupDao().queryBuilder().whereOr(ChatGroupDao
                        .Properties.Name.like("%" + key + "%"),
                ChatGroupDao.Properties.Id.like("%" + key + "%")
        ).list();
    }

    public static void setMemberAdmin(long groupId, long uid, boolean enable) {
        // The first member row gets role 2 (admin) when enabled and role 3 (ordinary) otherwise.
        // Nothing is written when the user is not a member of the group.
        List<GroupMember> query = DbManager.getSession().getGroupMemberDao().queryBuilder().where
                (GroupMemberDao.Properties.GroupId.eq(groupId), GroupMemberDao.Properties.UserId
                        .eq(uid)).limit(1).list();
        if (query != null && query.size() > 0) {
            GroupMember member = query.get(0);
            member.setRole(enable ? 2 : 3);
            DbManager.getSession().getGroupMemberDao().update(member);
        }
    }

    /**
     * One entry per member row of the role, with an id-only User when the user table has no row.
     */
    public static List<User> getMemberUsersByRole(long groupId, int role) {
        List<GroupMember> members = new LinkedList<>();
        members.addAll(DbManager.getSession().getGroupMemberDao().queryBuilder().where
                (GroupMemberDao.Properties.GroupId.eq(groupId), GroupMemberDao.Properties.Role.eq
                        (role)).list());
        List<User> result = new LinkedList<>();
        for (GroupMember gm : members) {
            User user = DbManager.getSession().getUserDao().load(gm.getUserId());
            if (user == null) {
                user = new User();
                user.setId(gm.getUserId());
            }
            result.add(user);
        }

        return result;
    }

    public static long countMembersByRole(long groupId, int role) {
        return DbManager.getSession().getGroupMemberDao().queryBuilder().where(GroupMemberDao
                .Properties.GroupId.eq(groupId), GroupMemberDao.Properties.Role.eq(role)).count();
    }

    /**
     * update group info
     */
    public static void updateGroupInfo(long groupId, String avatar, String name, String notice) {
        // Nothing is written when the group is not stored. All three fields are set from the
        // arguments.
        ChatGroup chatGroup = DbManager.getSession().getChatGroupDao().load(groupId);
        if (chatGroup != null) {
            chatGroup.setCover(avatar);
            chatGroup.setName(name);
            chatGroup.setNotice(notice);
            DbManager.getSession().getChatGroupDao().update(chatGroup);
        }
    }


    /**
     * 用服务器全量数据同步本地数据
     *
     * @param serverList 服务器端的群列表数据
     * @param delList    待删除的群列表
     */
    public static void syncGroups(List<ChatGroup> serverList, List<Long> delList) {
        // Saves the server groups with their conversations, then cascade-deletes each id in
        // delList, all in one transaction.
        DbManager.getSession().getDatabase().beginTransaction();
        // Saving runs before the deletes, so a group id found in both lists ends up deleted. A
        // null or empty delList skips the delete loop.
        saveGroupConversations(serverList);
        if (delList != null && delList.size() > 0) {
            for (Long groupId : delList) {
                deleteGroupCascade(groupId);
            }
        }

        DbManager.getSession().getDatabase().setTransactionSuccessful();
        DbManager.getSession().getDatabase().endTransaction();
    }

    public static void mergeGroups(List<ChatGroup> serverList) {
        DbManager.getSession().getDatabase().beginTransaction();

        // Loads every local group. The merger is given callbacks that pair groups by id, save
        // groups with their conversations, or cascade-delete groups.
        List<ChatGroup> localList = DbManager.getSession().getChatGroupDao().queryBuilder().list();
        ListMerger.merge(localList, serverList, new ListMerger
                .MergeCallback<ChatGroup, ChatGroup>() {
            @Override
            public boolean matches(ChatGroup item1, ChatGroup item2) {
                boolean match = false;

                if (item1.getId() == item2.getId()) {
                    match = true;

                    // A local member role of 0 is filled from the server's role and written at
                    // once; a nonzero local role is kept.
                    if (item1.getMemberRole() == 0) {
                        item1.setMemberRole(item2.getMemberRole());
                        DbManager.getSession().update(item1);
                    }
                }

                return match;
            }

            @Override
            public boolean matchesAlone(ChatGroup item1) {
                // No group is treated as matched on its own.
                return false;
            }

            @Override
            public void onUnmatchedRight(List<ChatGroup> unmatched) {
                saveGroupConversations(unmatched);
            }

            @Override
            public void onUnmatchedLeft(List<ChatGroup> unmatched) {
                for (ChatGroup group : unmatched) {
                    deleteGroupCascade(group.getId());
                }
            }
        });

        DbManager.getSession().getDatabase().setTransactionSuccessful();
        DbManager.getSession().getDatabase().endTransaction();
    }

    /**
     * 保存群数据和会话
     */
    public static void saveGroupConversations(List<ChatGroup> groups) {
        // A null or empty list returns without touching the database.
        if (groups == null || groups.size() == 0) {
            return;
        }
        List<Conversation> conversations = new LinkedList<>();
        for (ChatGroup group : groups) {
            //群会话判断
            String id = IMChatUtils.buildConversationId(2, group
                    .getId());
            // A conversation row is created only when none exists under the built id, so existing
            // conversations keep their stored fields.
            if (DbManager.getSession().getConversationDao().load(id) == null) { //数据表中不存在
                Conversation conversation = new Conversation();
                conversation.setId(IMChatUtils.buildConversationId(2, group
                        .getId()));
                conversation.setType(2);
                conversation.setReceiveId(group.getId());
                conversations.add(conversation);
            }
        }

        DbManager.getSession().getConversationDao().insertOrReplaceInTx(conversations);
        // Every group in the list is written whether or not it was stored, replacing stored rows
        // with these values.
        DbManager.getSession().getChatGroupDao().insertOrReplaceInTx(groups);
    }

    /**
     * Runs inside whatever transaction the caller opened; syncGroups and mergeGroups each open
     * one. An id with no group row returns early, so its messages and conversation are left
     * untouched. Otherwise it deletes group messages, the group row, the conversation and its
     * state.
     */
    private static void deleteGroupCascade(long groupId) {
        ChatGroup group = DbManager.getSession().getChatGroupDao().load(groupId);
        if (group == null) {
            return;
        }

        //删除聊天记录
        DbManager.getSession().getChatMessageDao().queryBuilder()
                .where(ChatMessageDao.Properties.ReceiveId.eq(groupId), ChatMessageDao.Properties
                        .ConversationType.eq(2))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
        //删除群
        DbManager.getSession().getChatGroupDao().deleteByKey(groupId);
        //删除会话
        String conversationId = IMChatUtils.buildConversationId(2, groupId);
        DbManager.getSession().getConversationDao().deleteByKey(conversationId);
        //删除会话状态
        DbManager.getSession().getConversationStateDao().deleteByKey(conversationId);
        // Drops session-cached entities for the deleted rows.
        DbManager.getSession().clear();
    }
}
