package com.bilibili.bplus.im.dao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.bilibili.bplus.im.entity.Notification;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "NOTIFICATION": the notices of the notification center, keyed by a local row id.
 */
public class NotificationDao extends AbstractDao<Notification, Long> {

    public static final String TABLENAME = "NOTIFICATION";

    /** Properties of entity Notification, for QueryBuilder and the column names. */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Type = new Property(1, Integer.class, "type", false, "TYPE");
        public final static Property Content = new Property(2, String.class, "content", false, "CONTENT");
        public final static Property SeqNo = new Property(3, long.class, "seqNo", false, "SEQ_NO");
        public final static Property Timestamp = new Property(4, java.util.Date.class, "timestamp", false, "TIMESTAMP");
    }

    public NotificationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"NOTIFICATION\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," +
                "\"TYPE\" INTEGER," +
                "\"CONTENT\" TEXT," +
                "\"SEQ_NO\" INTEGER NOT NULL," +
                "\"TIMESTAMP\" INTEGER );");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Notification entity) {
        stmt.clearBindings();
        DaoValues.bindLong(stmt, 1, entity.getId());
        DaoValues.bindLong(stmt, 2, entity.getType());
        DaoValues.bindText(stmt, 3, entity.getContent());
        stmt.bindLong(4, entity.getSeqNo());
        DaoValues.bindDate(stmt, 5, entity.getTimestamp());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Notification entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return DaoValues.readLong(cursor, offset);
    }

    @Override
    public Notification readEntity(Cursor cursor, int offset) {
        Notification entity = new Notification();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Notification entity, int offset) {
        entity.setId(DaoValues.readLong(cursor, offset));
        entity.setType(DaoValues.readInt(cursor, offset + 1));
        entity.setContent(DaoValues.readText(cursor, offset + 2));
        entity.setSeqNo(cursor.getLong(offset + 3));
        entity.setTimestamp(DaoValues.readDate(cursor, offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(Notification entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Notification entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Notification entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
