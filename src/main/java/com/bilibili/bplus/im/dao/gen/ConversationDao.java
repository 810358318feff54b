package com.bilibili.bplus.im.dao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.bilibili.bplus.im.entity.Conversation;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CONVERSATION": the conversations of the list, keyed by the conversation's id.
 */
public class ConversationDao extends AbstractDao<Conversation, String> {

    public static final String TABLENAME = "CONVERSATION";

    /** Properties of entity Conversation, for QueryBuilder and the column names. */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Type = new Property(1, int.class, "type", false, "TYPE");
        public final static Property ReceiveId = new Property(2, long.class, "receiveId", false, "RECEIVE_ID");
        public final static Property NotifyStatus = new Property(3, int.class, "notifyStatus", false, "NOTIFY_STATUS");
        public final static Property LastReadTime = new Property(4, java.util.Date.class, "lastReadTime", false, "LAST_READ_TIME");
        public final static Property IsShow = new Property(5, boolean.class, "isShow", false, "IS_SHOW");
        public final static Property IsTop = new Property(6, boolean.class, "isTop", false, "IS_TOP");
        public final static Property IsReply = new Property(7, boolean.class, "isReply", false, "IS_REPLY");
        public final static Property TopTime = new Property(8, long.class, "topTime", false, "TOP_TIME");
    }

    public ConversationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CONVERSATION\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL," +
                "\"TYPE\" INTEGER NOT NULL," +
                "\"RECEIVE_ID\" INTEGER NOT NULL," +
                "\"NOTIFY_STATUS\" INTEGER NOT NULL," +
                "\"LAST_READ_TIME\" INTEGER," +
                "\"IS_SHOW\" INTEGER NOT NULL," +
                "\"IS_TOP\" INTEGER NOT NULL," +
                "\"IS_REPLY\" INTEGER NOT NULL," +
                "\"TOP_TIME\" INTEGER NOT NULL );");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Conversation entity) {
        stmt.clearBindings();
        DaoValues.bindText(stmt, 1, entity.getId());
        stmt.bindLong(2, entity.getType());
        stmt.bindLong(3, entity.getReceiveId());
        stmt.bindLong(4, entity.getNotifyStatus());
        DaoValues.bindDate(stmt, 5, entity.getLastReadTime());
        stmt.bindLong(6, entity.getIsShow() ? 1L : 0L);
        stmt.bindLong(7, entity.getIsTop() ? 1L : 0L);
        stmt.bindLong(8, entity.getIsReply() ? 1L : 0L);
        stmt.bindLong(9, entity.getTopTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Conversation entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return DaoValues.readText(cursor, offset);
    }

    @Override
    public Conversation readEntity(Cursor cursor, int offset) {
        Conversation entity = new Conversation();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Conversation entity, int offset) {
        entity.setId(DaoValues.readText(cursor, offset));
        entity.setType(cursor.getInt(offset + 1));
        entity.setReceiveId(cursor.getLong(offset + 2));
        entity.setNotifyStatus(cursor.getInt(offset + 3));
        entity.setLastReadTime(DaoValues.readDate(cursor, offset + 4));
        entity.setIsShow(cursor.getShort(offset + 5) != 0);
        entity.setIsTop(cursor.getShort(offset + 6) != 0);
        entity.setIsReply(cursor.getShort(offset + 7) != 0);
        entity.setTopTime(cursor.getLong(offset + 8));
    }

    @Override
    protected final String updateKeyAfterInsert(Conversation entity, long rowId) {
        return entity.getId();
    }

    @Override
    public String getKey(Conversation entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Conversation entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
