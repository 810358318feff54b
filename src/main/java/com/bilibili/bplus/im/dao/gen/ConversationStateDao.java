package com.bilibili.bplus.im.dao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.bilibili.bplus.im.entity.ConversationState;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CONVERSATION_STATE": each conversation's unread count and read positions, keyed by the conversation's id.
 */
public class ConversationStateDao extends AbstractDao<ConversationState, String> {

    public static final String TABLENAME = "CONVERSATION_STATE";

    /** Properties of entity ConversationState, for QueryBuilder and the column names. */
    public static class Properties {
        public final static Property ConversationId = new Property(0, String.class, "conversationId", true, "CONVERSATION_ID");
        public final static Property UnReadCount = new Property(1, int.class, "unReadCount", false, "UN_READ_COUNT");
        public final static Property LastMessageId = new Property(2, long.class, "lastMessageId", false, "LAST_MESSAGE_ID");
        public final static Property Timestamp = new Property(3, long.class, "timestamp", false, "TIMESTAMP");
        public final static Property LastReadMessageId = new Property(4, long.class, "lastReadMessageId", false, "LAST_READ_MESSAGE_ID");
        public final static Property AtStatus = new Property(5, int.class, "atStatus", false, "AT_STATUS");
        public final static Property AtMsgId = new Property(6, long.class, "atMsgId", false, "AT_MSG_ID");
        public final static Property LastReadSeqno = new Property(7, long.class, "lastReadSeqno", false, "LAST_READ_SEQNO");
        public final static Property LastSeqno = new Property(8, long.class, "lastSeqno", false, "LAST_SEQNO");
    }

    public ConversationStateDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CONVERSATION_STATE\" (" +
                "\"CONVERSATION_ID\" TEXT PRIMARY KEY NOT NULL," +
                "\"UN_READ_COUNT\" INTEGER NOT NULL," +
                "\"LAST_MESSAGE_ID\" INTEGER NOT NULL," +
                "\"TIMESTAMP\" INTEGER NOT NULL," +
                "\"LAST_READ_MESSAGE_ID\" INTEGER NOT NULL," +
                "\"AT_STATUS\" INTEGER NOT NULL," +
                "\"AT_MSG_ID\" INTEGER NOT NULL," +
                "\"LAST_READ_SEQNO\" INTEGER NOT NULL," +
                "\"LAST_SEQNO\" INTEGER NOT NULL );");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ConversationState entity) {
        stmt.clearBindings();
        DaoValues.bindText(stmt, 1, entity.getConversationId());
        stmt.bindLong(2, entity.getUnReadCount());
        stmt.bindLong(3, entity.getLastMessageId());
        stmt.bindLong(4, entity.getTimestamp());
        stmt.bindLong(5, entity.getLastReadMessageId());
        stmt.bindLong(6, entity.getAtStatus());
        stmt.bindLong(7, entity.getAtMsgId());
        stmt.bindLong(8, entity.getLastReadSeqno());
        stmt.bindLong(9, entity.getLastSeqno());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ConversationState entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return DaoValues.readText(cursor, offset);
    }

    @Override
    public ConversationState readEntity(Cursor cursor, int offset) {
        ConversationState entity = new ConversationState();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ConversationState entity, int offset) {
        entity.setConversationId(DaoValues.readText(cursor, offset));
        entity.setUnReadCount(cursor.getInt(offset + 1));
        entity.setLastMessageId(cursor.getLong(offset + 2));
        entity.setTimestamp(cursor.getLong(offset + 3));
        entity.setLastReadMessageId(cursor.getLong(offset + 4));
        entity.setAtStatus(cursor.getInt(offset + 5));
        entity.setAtMsgId(cursor.getLong(offset + 6));
        entity.setLastReadSeqno(cursor.getLong(offset + 7));
        entity.setLastSeqno(cursor.getLong(offset + 8));
    }

    @Override
    protected final String updateKeyAfterInsert(ConversationState entity, long rowId) {
        return entity.getConversationId();
    }

    @Override
    public String getKey(ConversationState entity) {
        return entity != null ? entity.getConversationId() : null;
    }

    @Override
    public boolean hasKey(ConversationState entity) {
        return entity.getConversationId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
