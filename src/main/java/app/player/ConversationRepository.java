/*
 * Persists and lists conversations and their state rows over the DbManager session. The
 * single-call DAO wrappers log any exception, wrapped in IMDBException, instead of throwing. The
 * create methods add the fixed system conversations only when their ids are missing, so they can
 * be rerun. getAllConversations combines two raw SQL joins, one for friend (type 1) and one for
 * group (type 2) conversations, each pairing a conversation with its peer row and latest chat
 * message, then appends system types 101 to 104 loaded through the DAO. JoinedRowReader keeps the
 * joined SELECT's column order and the cursor positions it reads in step.
 */
package app.player;

import android.database.Cursor;

import com.bilibili.bplus.im.dao.exception.IMDBException;
import com.bilibili.bplus.im.dao.gen.ChatGroupDao;
import com.bilibili.bplus.im.dao.gen.ChatMessageDao;
import com.bilibili.bplus.im.dao.gen.ConversationDao;
import com.bilibili.bplus.im.dao.gen.UserDao;
import com.bilibili.bplus.im.entity.ChatGroup;
import com.bilibili.bplus.im.entity.ChatMessage;
import com.bilibili.bplus.im.entity.Conversation;
import com.bilibili.bplus.im.entity.ConversationState;
import com.bilibili.bplus.im.entity.Notification;
import com.bilibili.bplus.im.entity.User;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class ConversationRepository {
    /**
     * Any failure, including a missing session, is caught and logged, so the result is null rather
     * than an exception; callers must handle a null list.
     */
    public static List<ConversationState> getConversationStates() throws NullPointerException {
        List<ConversationState> result = null;
        try {
            result = DbManager.getSession().getConversationStateDao()
                    .queryBuilder().list();
        }catch (Exception e){
            LogFacade.logError(new IMDBException(e));
        }
        return result;
    }

    public static void saveConversationState(final ConversationState state){
        try {
            // Inserts or replaces by the state's key; on failure the error is logged and the state
            // is not saved.
            DbManager.getSession().getConversationStateDao().insertOrReplace(state);
        }catch (Exception e){
            LogFacade.logError(new IMDBException(e));
        }
    }

    /**
     * Like every wrapper here, a failure is logged and swallowed, so callers cannot tell whether
     * the row was removed.
     */
    public static void deleteConversationState(String id){
        try {
            DbManager.getSession().getConversationStateDao().deleteByKey(id);
        }catch (Exception e){
            LogFacade.logError(new IMDBException(e));
        }
    }

    public static void deleteConversations(final List<Conversation> conversations){
        try {
            // The given conversations are deleted in one transaction.
            DbManager.getSession().getConversationDao().deleteInTx(conversations);
        }catch (Exception e){
            LogFacade.logError(new IMDBException(e));
        }
    }

    public static void deleteConversation(String conversationId){
        try {
            DbManager.getSession().getConversationDao().deleteByKey(conversationId);
        }catch (Exception e){
            LogFacade.logError(new IMDBException(e));
        }
    }

    public static void deleteAllConversationStates(){
        try {
            DbManager.getSession().getConversationStateDao().deleteAll();
        }catch (Exception e){
            LogFacade.logError(new IMDBException(e));
        }
    }




    /**
     * Each step loads by its fixed id and inserts only if absent, so calling this again leaves
     * existing rows untouched.
     */
    public static void createDefaultConversations() {
        createNoticeConversation();
        createUnfollowConversation();
        createMyGroupConversation();
        createUpAssistantConversation();
    }

    public static void createNoticeConversation() {
        Conversation noticeConversation =
                DbManager.getSession().getConversationDao().load(
                        "notice"
                );
        if (noticeConversation == null) {
            // Only type and id are set; ChatRepository.updateNoticeConversation is the path that
            // also marks this row shown when it creates it.
            noticeConversation = new Conversation();
            noticeConversation.setType(101);
            noticeConversation.setId("notice");
            DbManager.getSession().getConversationDao().insert(noticeConversation);
        }
    }

    public static void createUnfollowConversation() {
        Conversation unfollowConversation =
                DbManager.getSession().getConversationDao().load(
                        "unfollow"
                );
        if (unfollowConversation == null) {
            // The lookup above finds this row on later runs only if the factory gives it the id
            // "unfollow".
            unfollowConversation = Conversation.createUnFollowConversation();
            DbManager.getSession().getConversationDao().insert(unfollowConversation);
        }
    }

    public static void createUpAssistantConversation() {
        Conversation upAssistantConversation =
                DbManager.getSession().getConversationDao().load(
                        "up_assistant"
                );
        if (upAssistantConversation == null) {
            upAssistantConversation = Conversation.createUpAssistantConversation();
            DbManager.getSession().getConversationDao().insert(upAssistantConversation);
        }
    }

    public static void createMyGroupConversation() {
        Conversation myGroupConversation =
                DbManager.getSession().getConversationDao().load(
                        "my_group"
                );
        if (myGroupConversation == null) {
            myGroupConversation = Conversation.createMyGroupConversation();
            DbManager.getSession().getConversationDao().insert(myGroupConversation);
        }
    }

    public static List<Conversation> getAllConversations() {
        // Order is group conversations, then friend conversations, then system ones; nothing here
        // sorts by time or top state.
        List<Conversation> conversations = new LinkedList<>();
        conversations.addAll(queryGroupConversations());
        conversations.addAll(queryFriendConversations());
        // System conversations come straight from the DAO, so unlike the joined rows they get no
        // last message or peer object attached here.
        List<Conversation> systemConversations = DbManager.getSession().getConversationDao()
                .queryBuilder()
                .whereOr(
                        ConversationDao.Properties.Type.eq(101),
                        ConversationDao.Properties.Type.eq(102),
                        ConversationDao.Properties.Type.eq(104),
                        ConversationDao.Properties.Type.eq(103)
                )
                .list();
        for (Conversation conversation : systemConversations) {
            // Only the notice conversation, type 101, gets a last message time, taken from the
            // newest notification rather than from chat messages.
            if (conversation.getType() == 101) {
                updateLastMessageTime(conversation);
            }
        }
        conversations.addAll(systemConversations);
        return conversations;
    }

    private static void updateLastMessageTime(Conversation conversation) {
        // With no notification the conversation's last message time stays as loaded.
        Notification latestNotification = NotificationStore.getLatestNotification();
        if (latestNotification != null) {
            conversation.setLastMessageTime(latestNotification.getTimestamp().getTime());
        }
    }


    private static List<Conversation> queryGroupConversations() {
        List<Conversation> groupConversations = new LinkedList<>();
        // Type 2 gives the column layout CONVERSATION, CHAT_GROUP, CHAT_MESSAGE, matching the
        // order of the joins below.
        JoinedRowReader rowReader = new JoinedRowReader(2);
        // Left joins keep conversations with no matching message or group row; those joined
        // columns come back NULL, which the cursor reads as id 0 and the readers turn into null.
        Cursor cursor = DbManager.getSession().getDatabase().rawQuery(
                "select " + rowReader.buildColumnList()
                        + " FROM CONVERSATION"
                        + " LEFT JOIN CHAT_MESSAGE ON CHAT_MESSAGE._id =" + latestMessageSubquery()
                        + " LEFT JOIN CHAT_GROUP ON CONVERSATION.RECEIVE_ID=CHAT_GROUP._id"
                        + " WHERE CONVERSATION.TYPE = 2",
                null
        );
        // Each row yields one conversation with its group and, when there is one, its latest
        // message passed through IMChatUtils.convertToTypedMessage.
        while (cursor.moveToNext()) {
            Conversation conversation = rowReader.readConversation(cursor);
            conversation.setGroup(rowReader.readChatGroup(cursor));
            ChatMessage message = rowReader.readChatMessage(cursor);
            if (message != null) {
                conversation.setLastMsg(IMChatUtils.convertToTypedMessage(message));
            }
            groupConversations.add(conversation);
        }
        cursor.close();
        return groupConversations;
    }

    public static List<Conversation> queryFriendConversations() {
        List<Conversation> friendConversations = new LinkedList<>();
        // Type 1 gives the layout CONVERSATION, USER, CHAT_MESSAGE; the USER join treats the
        // conversation's receive id as the user id.
        JoinedRowReader rowReader = new JoinedRowReader(1);
        Cursor cursor = DbManager.getSession().getDatabase().rawQuery(
                "select " + rowReader.buildColumnList()
                        + " FROM CONVERSATION"
                        + " LEFT JOIN CHAT_MESSAGE ON CHAT_MESSAGE._id =" + latestMessageSubquery()
                        + " LEFT JOIN USER ON CONVERSATION.RECEIVE_ID=USER._id"
                        + " WHERE CONVERSATION.TYPE = 1",
                null
        );
        while (cursor.moveToNext()) {
            Conversation conversation = rowReader.readConversation(cursor);
            conversation.setFriend(rowReader.readUser(cursor));
            ChatMessage message = rowReader.readChatMessage(cursor);
            if (message != null) {
                conversation.setLastMsg(IMChatUtils.convertToTypedMessage(message));
            }
            friendConversations.add(conversation);
        }
        cursor.close();
        return friendConversations;
    }

    /**
     * Correlated subquery: for the outer conversation it picks the highest-id message with the
     * same receive id and conversation type, among types below 100 and types 305 and 306. Type 5
     * is below 100, so a recalled message can still be chosen as latest here, unlike in
     * ChatRepository.getVisibleRecentMessages.
     */
    private static String latestMessageSubquery() {
        return "(SELECT CHAT_MESSAGE._id from CHAT_MESSAGE"
                + " WHERE CHAT_MESSAGE.RECEIVE_ID = CONVERSATION.RECEIVE_ID"
                + " AND CHAT_MESSAGE.CONVERSATION_TYPE = CONVERSATION.TYPE"
                + " AND (CHAT_MESSAGE.TYPE < 100 OR CHAT_MESSAGE.TYPE = 305 OR CHAT_MESSAGE.TYPE = 306)"
                + "ORDER BY CHAT_MESSAGE._id DESC limit 1)";
    }

    /**
     * Records, in SELECT order, each column name and the table it belongs to, so the column list
     * sent to SQLite and the positional cursor reads agree. Tables must be added in join order,
     * and each read method must read its columns in the order its add method listed them.
     */
    private static class JoinedRowReader {
        List<String> columnNames = new LinkedList<>();
        List<String> tableNames = new LinkedList<>();
        // column count after each table was added, i.e. where each table's columns end
        List<Integer> tableOffsets = new LinkedList<>();

        /**
         * Any type other than 1 or 2 gives only conversation and message columns. For type 1 the
         * conversation's 9 columns end at 9, the user's 12 at 21 and the message's 11 at 32.
         */
        public JoinedRowReader(int conversationType) {
            addConversationColumns();
            if (conversationType == 1) {
                addUserColumns();
            } else if (conversationType == 2) {
                addChatGroupColumns();
            }
            addChatMessageColumns();
        }

        public String buildColumnList() {
            StringBuilder allColumns = new StringBuilder();
            tableNames.get(0);
            int row = 0;
            // Each column is prefixed with its table, since CHAT_MESSAGE, CHAT_GROUP and USER all
            // have an _id column. The table index advances whenever i reaches the current table's
            // end offset: for type 1, columns 0 to 8 get CONVERSATION, 9 to 20 USER and 21 to 31
            // CHAT_MESSAGE.
            for (int i = 0; i < columnNames.size(); i++) {
                if (i >= tableOffsets.get(row)) {
                    row++;
                }
                allColumns.append(tableNames.get(row)).append(".").append(columnNames.get(i)).append(",");
            }

            // Removes the trailing comma left after the last column.
            allColumns.deleteCharAt(allColumns.length() - 1);
            return allColumns.toString();
        }

        // a table's columns start where the previous table's columns end
        private int tableOffset(String tableName) {
            // A name not in the list runs i to the end, which yields the total column count as the
            // offset.
            int i = 0;
            while (i < tableOffsets.size() && !tableName.equals(tableNames.get(i))) {
                i++;
            }

            int offset = 0;
            // The first table starts at 0; any later one starts at the previous table's end, so
            // USER in a type 1 reader starts at 9.
            if (i > 0) {
                offset = tableOffsets.get(i - 1);
            }
            return offset;
        }

        public Conversation readConversation(Cursor cursor) {
            int offset = tableOffset("CONVERSATION");
            // Reads the nine columns in exactly the order addConversationColumns listed them;
            // flags are stored as integers where only 1 counts as true, and the read time is epoch
            // milliseconds.
            int i = offset;
            Conversation conversation = new Conversation();
            conversation.setId(cursor.getString(i++));
            conversation.setType(cursor.getInt(i++));
            conversation.setReceiveId(cursor.getLong(i++));
            conversation.setNotifyStatus(cursor.getInt(i++));
            conversation.setLastReadTime(new Date(cursor.getLong(i++)));
            conversation.setIsShow(cursor.getInt(i++) == 1);
            conversation.setIsTop(cursor.getInt(i++) == 1);
            conversation.setIsReply(cursor.getInt(i++) == 1);
            conversation.setTopTime(cursor.getLong(i++));
            return conversation;
        }

        public ChatMessage readChatMessage(Cursor cursor) {
            int offset = tableOffset("CHAT_MESSAGE");
            int i = offset;
            long id = cursor.getLong(i++);
            ChatMessage message;
            // Id 0 means the left join found no message for this conversation, so null is returned
            // and the remaining columns are not read.
            if (id == 0) {
                message = null;
            } else {
                message = new ChatMessage();
                message.setId(id);
                message.setMsgKey(cursor.getLong(i++));
                message.setContent(cursor.getString(i++));
                message.setType(cursor.getInt(i++));
                message.setSenderUid(cursor.getLong(i++));
                message.setConversationType(cursor.getInt(i++));
                message.setReceiveId(cursor.getLong(i++));
                message.setStatus(cursor.getInt(i++));
                message.setSeqNo(cursor.getLong(i++));
                // The timestamp column holds epoch milliseconds.
                message.setTimestamp(new Date(cursor.getLong(i++)));
                message.setAtUids(cursor.getString(i++));
            }
            return message;
        }

        public ChatGroup readChatGroup(Cursor cursor) {
            int offset = tableOffset("CHAT_GROUP");
            int i = offset;
            long id = cursor.getLong(i++);
            ChatGroup group;
            // As with messages, id 0 stands for no group row matching the conversation's receive
            // id.
            if (id == 0) {
                group = null;
            } else {
                group = new ChatGroup();
                group.setId(id);
                group.setType(cursor.getInt(i++));
                group.setName(cursor.getString(i++));
                group.setCover(cursor.getString(i++));
                group.setStatus(cursor.getInt(i++));
                group.setOwnerId(cursor.getLong(i++));
                group.setRoomId(cursor.getLong(i++));
                group.setNotice(cursor.getString(i++));
                group.setFansMedalName(cursor.getString(i++));
                group.setMemberRole(cursor.getInt(i++));
            }
            return group;
        }

        public User readUser(Cursor cursor) {
            int offset = tableOffset("USER");
            int i = offset;
            long id = cursor.getLong(i++);
            User user;
            // Id 0 here means no user row matched the conversation's receive id.
            if (id == 0) {
                user = null;
            } else {
                user = new User();
                user.setId(id);
                user.setNickName(cursor.getString(i++));
                user.setFace(cursor.getString(i++));
                user.setSex(cursor.getInt(i++));
                user.setSign(cursor.getString(i++));
                user.setVipLevel(cursor.getInt(i++));
                user.setLevel(cursor.getInt(i++));
                user.setVipType(cursor.getInt(i++));
                user.setUpdateTime(new Date(cursor.getLong(i++)));
                user.setOfficialVerifyType(cursor.getInt(i++));
                user.setPendantImage(cursor.getString(i++));
                user.setVipLabelPath(cursor.getString(i++));
            }
            return user;
        }

        /**
         * Must run after the table's columns are added, because it records the current column
         * count as that table's end offset; tableNames and tableOffsets therefore stay the same
         * length.
         */
        private void addTable(final String tableName) {
            tableNames.add(tableName);
            tableOffsets.add(columnNames.size());
        }

        /**
         * This column order is the order readUser reads them, so a change here needs the same
         * change there.
         */
        private void addUserColumns() {
            columnNames.add(UserDao.Properties.Id.columnName);
            columnNames.add(UserDao.Properties.NickName.columnName);
            columnNames.add(UserDao.Properties.Face.columnName);
            columnNames.add(UserDao.Properties.Sex.columnName);
            columnNames.add(UserDao.Properties.Sign.columnName);
            columnNames.add(UserDao.Properties.VipLevel.columnName);
            columnNames.add(UserDao.Properties.Level.columnName);
            columnNames.add(UserDao.Properties.VipType.columnName);
            columnNames.add(UserDao.Properties.UpdateTime.columnName);
            columnNames.add(UserDao.Properties.OfficialVerifyType.columnName);
            columnNames.add(UserDao.Properties.PendantImage.columnName);
            columnNames.add(UserDao.Properties.VipLabelPath.columnName);
            addTable("USER");
        }

        private void addConversationColumns() {
            // Must stay in step with the order readConversation reads.
            columnNames.add(ConversationDao.Properties.Id.columnName);
            columnNames.add(ConversationDao.Properties.Type.columnName);
            columnNames.add(ConversationDao.Properties.ReceiveId.columnName);
            columnNames.add(ConversationDao.Properties.NotifyStatus.columnName);
            columnNames.add(ConversationDao.Properties.LastReadTime.columnName);
            columnNames.add(ConversationDao.Properties.IsShow.columnName);
            columnNames.add(ConversationDao.Properties.IsTop.columnName);
            columnNames.add(ConversationDao.Properties.IsReply.columnName);
            columnNames.add(ConversationDao.Properties.TopTime.columnName);
            addTable("CONVERSATION");
        }

        private void addChatGroupColumns() {
            // Must stay in step with the order readChatGroup reads.
            columnNames.add(ChatGroupDao.Properties.Id.columnName);
            columnNames.add(ChatGroupDao.Properties.Type.columnName);
            columnNames.add(ChatGroupDao.Properties.Name.columnName);
            columnNames.add(ChatGroupDao.Properties.Cover.columnName);
            columnNames.add(ChatGroupDao.Properties.Status.columnName);
            columnNames.add(ChatGroupDao.Properties.OwnerId.columnName);
            columnNames.add(ChatGroupDao.Properties.RoomId.columnName);
            columnNames.add(ChatGroupDao.Properties.Notice.columnName);
            columnNames.add(ChatGroupDao.Properties.FansMedalName.columnName);
            columnNames.add(ChatGroupDao.Properties.MemberRole.columnName);
            addTable("CHAT_GROUP");
        }

        private void addChatMessageColumns() {
            // Must stay in step with the order readChatMessage reads; the id comes first because
            // the reader checks it for 0 before reading the rest.
            columnNames.add(ChatMessageDao.Properties.Id.columnName);
            columnNames.add(ChatMessageDao.Properties.MsgKey.columnName);
            columnNames.add(ChatMessageDao.Properties.Content.columnName);
            columnNames.add(ChatMessageDao.Properties.Type.columnName);
            columnNames.add(ChatMessageDao.Properties.SenderUid.columnName);
            columnNames.add(ChatMessageDao.Properties.ConversationType.columnName);
            columnNames.add(ChatMessageDao.Properties.ReceiveId.columnName);
            columnNames.add(ChatMessageDao.Properties.Status.columnName);
            columnNames.add(ChatMessageDao.Properties.SeqNo.columnName);
            columnNames.add(ChatMessageDao.Properties.Timestamp.columnName);
            columnNames.add(ChatMessageDao.Properties.AtUids.columnName);
            addTable("CHAT_MESSAGE");
        }
    }
}
