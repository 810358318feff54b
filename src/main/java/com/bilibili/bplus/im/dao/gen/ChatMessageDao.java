package com.bilibili.bplus.im.dao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.bilibili.bplus.im.entity.ChatMessage;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CHAT_MESSAGE": the messages of every conversation, keyed by a local row id.
 */
public class ChatMessageDao extends AbstractDao<ChatMessage, Long> {

    public static final String TABLENAME = "CHAT_MESSAGE";

    /** Properties of entity ChatMessage, for QueryBuilder and the column names. */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MsgKey = new Property(1, long.class, "msgKey", false, "MSG_KEY");
        public final static Property Content = new Property(2, String.class, "content", false, "CONTENT");
        public final static Property Type = new Property(3, int.class, "type", false, "TYPE");
        public final static Property SenderUid = new Property(4, long.class, "senderUid", false, "SENDER_UID");
        public final static Property ConversationType = new Property(5, int.class, "conversationType", false, "CONVERSATION_TYPE");
        public final static Property ReceiveId = new Property(6, long.class, "receiveId", false, "RECEIVE_ID");
        public final static Property Status = new Property(7, int.class, "status", false, "STATUS");
        public final static Property SeqNo = new Property(8, long.class, "seqNo", false, "SEQ_NO");
        public final static Property Timestamp = new Property(9, java.util.Date.class, "timestamp", false, "TIMESTAMP");
        public final static Property AtUids = new Property(10, String.class, "atUids", false, "AT_UIDS");
    }

    public ChatMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CHAT_MESSAGE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," +
                "\"MSG_KEY\" INTEGER NOT NULL," +
                "\"CONTENT\" TEXT," +
                "\"TYPE\" INTEGER NOT NULL," +
                "\"SENDER_UID\" INTEGER NOT NULL," +
                "\"CONVERSATION_TYPE\" INTEGER NOT NULL," +
                "\"RECEIVE_ID\" INTEGER NOT NULL," +
                "\"STATUS\" INTEGER NOT NULL," +
                "\"SEQ_NO\" INTEGER NOT NULL," +
                "\"TIMESTAMP\" INTEGER," +
                "\"AT_UIDS\" TEXT );");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ChatMessage entity) {
        stmt.clearBindings();
        DaoValues.bindLong(stmt, 1, entity.getId());
        stmt.bindLong(2, entity.getMsgKey());
        DaoValues.bindText(stmt, 3, entity.getContent());
        stmt.bindLong(4, entity.getType());
        stmt.bindLong(5, entity.getSenderUid());
        stmt.bindLong(6, entity.getConversationType());
        stmt.bindLong(7, entity.getReceiveId());
        stmt.bindLong(8, entity.getStatus());
        stmt.bindLong(9, entity.getSeqNo());
        DaoValues.bindDate(stmt, 10, entity.getTimestamp());
        DaoValues.bindText(stmt, 11, entity.getAtUids());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ChatMessage entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return DaoValues.readLong(cursor, offset);
    }

    @Override
    public ChatMessage readEntity(Cursor cursor, int offset) {
        ChatMessage entity = new ChatMessage();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ChatMessage entity, int offset) {
        entity.setId(DaoValues.readLong(cursor, offset));
        entity.setMsgKey(cursor.getLong(offset + 1));
        entity.setContent(DaoValues.readText(cursor, offset + 2));
        entity.setType(cursor.getInt(offset + 3));
        entity.setSenderUid(cursor.getLong(offset + 4));
        entity.setConversationType(cursor.getInt(offset + 5));
        entity.setReceiveId(cursor.getLong(offset + 6));
        entity.setStatus(cursor.getInt(offset + 7));
        entity.setSeqNo(cursor.getLong(offset + 8));
        entity.setTimestamp(DaoValues.readDate(cursor, offset + 9));
        entity.setAtUids(DaoValues.readText(cursor, offset + 10));
    }

    @Override
    protected final Long updateKeyAfterInsert(ChatMessage entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ChatMessage entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(ChatMessage entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
