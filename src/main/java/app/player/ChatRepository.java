/*
 * Stores, queries and updates chat messages, conversations and conversation state rows through the
 * shared DbManager session and its generated DAOs. Most message queries first clear the session
 * cache, filter by peer receive id and conversation type, and page by descending message id. The
 * status and type codes written here are also read here: a failed or stale send gets status 3, and
 * a recalled message becomes type 5, which getVisibleRecentMessages then filters out. Most methods
 * call DbManager.getSession() without a null check, so they need an open session.
 */
package app.player;

import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteFullException;

import com.bilibili.bplus.im.dao.gen.ChatMessageDao;
import com.bilibili.bplus.im.entity.ChatMessage;
import com.bilibili.bplus.im.entity.Conversation;
import com.bilibili.bplus.im.entity.ConversationState;

import java.util.LinkedList;
import java.util.List;

import net.sqlcipher.database.SQLiteException;

import tv.danmaku.android.log.BLog;
import tv.danmaku.android.util.StringParseUtils;

public class ChatRepository {
    /**
     * Inserts the message as a new row and hands back the same instance, so the caller can keep
     * using the object the DAO just persisted.
     */
    public static ChatMessage insertMessage(ChatMessage message) {
        DbManager.getSession().insert(message);
        return message;
    }

    public static void updateMessageStatus(ChatMessage message, boolean success) {
        // True maps to status 2 and false to status 3; insertOrReplace then stores the row whether
        // or not it was inserted before.
        message.setStatus(
                success ?
                        2 :
                        3
        );
        DbManager.getSession().insertOrReplace(message);
    }

    public static void saveMessage(ChatMessage message) {
        // Drawback-type messages are skipped entirely: they are neither inserted nor used to
        // replace an existing row.
        if (!message.isDrawBackType()) {
            DbManager.getSession().insertOrReplace(message);
        }
    }

    public static void markSendingAsFailed() {
        // Finds every message still at status 1 and moves it to 3, the value updateMessageStatus
        // uses for a failed send, then writes them all in one transaction; an empty result writes
        // nothing.
        List<ChatMessage> sendingMessages = DbManager.getSession().getChatMessageDao().queryBuilder()
                .where(ChatMessageDao.Properties.Status.eq(
                        1))
                .list();
        for (ChatMessage message : sendingMessages) {
            message.setStatus(3);
        }
        DbManager.getSession().getChatMessageDao().updateInTx(sendingMessages);
    }

    public static Conversation getConversation(String conversationId) {
        // Returns null both when there is no session and when no conversation has this id.
        return DbManager.getSession() == null ? null : DbManager.getSession().getConversationDao().load(conversationId);
    }

    public static List<ChatMessage> getRecentMessages(int type, long otherSideId, int size) {
        // Clearing the session first makes the query build entities from the current rows instead
        // of returning cached instances that may be stale; the other queries below do the same.
        DbManager.getSession().clear();
        // Returns at most size messages for one peer and conversation type, highest id first.
        return DbManager.getSession().getChatMessageDao().queryBuilder()
                .where(
                        ChatMessageDao.Properties.ReceiveId.eq(otherSideId),
                        ChatMessageDao.Properties.ConversationType.eq(type)
                )
                .orderDesc(ChatMessageDao.Properties.Id)
                .limit(size)
                .list();
    }

    public static List<ChatMessage> getMessagesBefore(int type, long otherSideId, int size, long lastId) {
        DbManager.getSession().clear();
        // Pages backwards: pass the smallest id of the previous page as lastId, so lastId 100 with
        // size 20 returns up to 20 messages with ids from 99 downward.
        return DbManager.getSession().getChatMessageDao().queryBuilder()
                .where(
                        ChatMessageDao.Properties.ReceiveId.eq(otherSideId),
                        ChatMessageDao.Properties.Id.lt(lastId),
                        ChatMessageDao.Properties.ConversationType.eq(type)
                )
                .orderDesc(ChatMessageDao.Properties.Id)
                .limit(size)
                .list();
    }

    public static List<ChatMessage> getVisibleRecentMessages(int type, long otherSideId, int size) {
        List<ChatMessage> result;
        // Without a session this yields an empty list rather than null.
        if (DbManager.getSession() == null) {
            result = new LinkedList<>();
        } else {
            DbManager.getSession().clear();
            // Keeps only types below 100 other than 5, the type recallMessage gives a recalled
            // message, newest first.
            result = DbManager.getSession().getChatMessageDao().queryBuilder()
                    .where(
                            ChatMessageDao.Properties.ReceiveId.eq(otherSideId),
                            ChatMessageDao.Properties.ConversationType.eq(type),
                            ChatMessageDao.Properties.Type.notEq(5),
                            ChatMessageDao.Properties.Type.lt(
                                    100)
                    )
                    .orderDesc(ChatMessageDao.Properties.Id)
                    .limit(size)
                    .list();
        }
        return result;
    }

    public static List<ChatMessage> getMessagesInRange(int type, long otherSideId, int size, long lastId, long firstId) {
        DbManager.getSession().clear();
        // Bounds are half-open, firstId <= id < lastId; with lastId 50, firstId 40 and size 5 it
        // returns ids 49 down to 45 where present, so the cap cuts off the oldest end of the
        // range.
        return DbManager.getSession().getChatMessageDao().queryBuilder()
                .where(
                        ChatMessageDao.Properties.ReceiveId.eq(otherSideId),
                        ChatMessageDao.Properties.Id.lt(lastId),
                        ChatMessageDao.Properties.ConversationType.eq(type),
                        ChatMessageDao.Properties.Id.ge(firstId)
                )
                .orderDesc(ChatMessageDao.Properties.Id)
                .limit(size)
                .list();
    }

    /**
     * 获取所有消息
     */
    public static List<ChatMessage> getAllMessages(int type, long otherSideId) {
        DbManager.getSession().clear();
        // Unlike the paged queries this has no limit and sorts by ascending id, oldest first.
        return DbManager.getSession().getChatMessageDao().queryBuilder()
                .where(
                        ChatMessageDao.Properties.ReceiveId.eq(otherSideId),
                        ChatMessageDao.Properties.ConversationType.eq(type)
                )
                .orderAsc(ChatMessageDao.Properties.Id)
                .list();
    }

    public static void insertMessages(List<ChatMessage> messages) {
        // A full database is only logged and not retried, so the batch is not stored.
        try {
            DbManager.getSession().getChatMessageDao().insertInTx(messages);
        } catch (SQLiteFullException e) {
            LogFacade.logError(e);
        } catch (SQLiteException|SQLiteDatabaseLockedException e2) {
            // A SQLCipher error or a locked database gets one retry after a 100 ms pause; if the
            // retry fails too, or the sleep is interrupted, the error is logged and the batch is
            // given up.
            try {
                Thread.sleep(100);
                DbManager.getSession().getChatMessageDao().insertInTx(messages);
            } catch (Exception e) {
                LogFacade.logError(e);
            }
        }
    }

    public static boolean recallMessage(Long msgKey) {
        // A null or zero key is rejected before any query and reported as false.
        if (msgKey == null || msgKey == 0) return false;
        List<ChatMessage> oldMessages = DbManager.getSession().getChatMessageDao().queryBuilder()
                .where(ChatMessageDao.Properties.MsgKey.eq(msgKey)).limit(1)
                .list();
        //撤回信息过来时，不一定data库已经有原先的消息，所以判断oldMessage不可为空
        if (oldMessages == null || oldMessages.size() == 0) {
            return false;
        }
        // Only the first row with this key is changed; it keeps its id but becomes type 5, which
        // getVisibleRecentMessages excludes.
        ChatMessage oldMessage = oldMessages.get(0);
        oldMessage.setType(5);
        oldMessage.setContent("");//清除原文
        DbManager.getSession().getChatMessageDao().update(oldMessage);
        return true;
    }

    public static void setConversationNotify(int conversationType, long receiveId, boolean notify) {
        // Does nothing without a session or when no conversation exists for the built id.
        if (DbManager.getSession() == null) {
            return;
        }

        Conversation conversation =
                DbManager.getSession().getConversationDao().load(
                        IMChatUtils.buildConversationId(conversationType, receiveId)
                );
        if (conversation != null) {
            // Enabling notifications stores 0 and disabling stores 1.
            conversation.setNotifyStatus(notify ? 0 : 1);
            // Only a full SQLCipher database is caught and logged here; any other exception
            // reaches the caller.
            try {
                DbManager.getSession().getConversationDao().update(conversation);
            } catch (net.sqlcipher.database.SQLiteFullException e) {
                BLog.e(IMCore.TAG, e);
            }
        }
    }

    public static void deleteMessage(long messageId) {
        try {
            // Deletes by primary key; a full database is logged and not rethrown.
            DbManager.getSession().getChatMessageDao().deleteByKey(messageId);
        } catch (net.sqlcipher.database.SQLiteFullException e) {
            BLog.e(IMCore.TAG, e);
        }
    }

    public static void deleteAllMessages() {
        // Removes every stored message across all peers and conversation types.
        DbManager.getSession().getChatMessageDao().deleteAll();
    }

    public static void updateConversation(Conversation conversation) {
        DbManager.getSession().getConversationDao().update(conversation);
    }

    public static void saveConversation(Conversation conversation) {
        // Type 1 conversations can carry a friend User; when present it is written too, so the
        // user row matches the conversation just saved.
        DbManager.getSession().getConversationDao().insertOrReplace(conversation);
        if (conversation.getType() == 1 && conversation.getFriend() != null) {
            DbManager.getSession().getUserDao().insertOrReplace(conversation.getFriend());
        }
    }

    public static void fixConversationStateTimestamps() {
        // Backfills state rows whose timestamp is still 0 from the message their lastMessageId
        // points to; rows with no last message, a missing message or a message without a timestamp
        // stay at 0. Each repaired row is updated on its own.
        List<ConversationState> cList = DbManager.getSession().getConversationStateDao().queryBuilder().list();
        for (ConversationState conversationState : cList) {
            if (conversationState.timestamp== 0 && conversationState.lastMessageId != 0) {
                ChatMessage chatMessage = DbManager.getSession().getChatMessageDao().load(conversationState.lastMessageId);
                if (chatMessage != null && chatMessage.getTimestamp() != null) {
                    conversationState.timestamp = chatMessage.getTimestamp().getTime();
                    DbManager.getSession().getConversationStateDao().update(conversationState);
                }
            }
        }
    }

    public static void increaseUnreadCount(int increase) {
        // Keeps the running total as a string under key 6L of ImKeyValueStore, defaulting to "0"
        // when unset.
        int totalUnreadCount =
                StringParseUtils.parseInt(
                        ImKeyValueStore.getValueOrDefault(
                                6L, "0"
                        )
                );
        // The addition runs before the concatenation because the expression is evaluated left to
        // right: a stored "4" with increase 3 writes "7", not "43". A negative increase lowers the
        // total.
        ImKeyValueStore.putValue(6L, totalUnreadCount + increase + "");
    }

    public static ConversationState getConversationState(String conversationId) {
        return DbManager.getSession().getConversationStateDao().load(
                conversationId
        );
    }

    public static void updateNoticeConversation(long latestMessageTimestamp) {
        Conversation noticeConversation = getConversation("notice");
        if (noticeConversation == null) {

            //create conversation
            noticeConversation = new Conversation();
            // Same type 101 and fixed id "notice" that
            // ConversationRepository.createNoticeConversation uses, but marked shown here.
            noticeConversation.setType(101);
            noticeConversation.setId("notice");
            noticeConversation.setIsShow(true);
            DbManager.getSession().getConversationDao().insert(noticeConversation);
        } else if (!noticeConversation.isShow()) {
            noticeConversation.setIsShow(true);
            updateConversation(noticeConversation);
        }

        ConversationState noticeConversationState = getConversationState("notice");
        // The stored timestamp only moves forward: with 500 stored, a latest of 300 leaves 500 and
        // a latest of 800 writes 800.
        if (noticeConversationState == null) {
            noticeConversationState = new ConversationState();
            noticeConversationState.setConversationId("notice");
            noticeConversationState.setTimestamp(latestMessageTimestamp);
            DbManager.getSession().getConversationStateDao().insertOrReplace(noticeConversationState);
        } else if (noticeConversationState.getTimestamp() == 0 || noticeConversationState.getTimestamp() < latestMessageTimestamp) {
            noticeConversationState.setTimestamp(latestMessageTimestamp);
            DbManager.getSession().getConversationStateDao().insertOrReplace(noticeConversationState);
        }
    }
}
