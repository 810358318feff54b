package com.bilibili.bplus.im.dao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.bilibili.bplus.im.entity.FollowInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "FOLLOW_INFO": the mids the account follows.
 */
public class FollowInfoDao extends AbstractDao<FollowInfo, Long> {

    public static final String TABLENAME = "FOLLOW_INFO";

    /** Properties of entity FollowInfo, for QueryBuilder and the column names. */
    public static class Properties {
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
    }

    public FollowInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"FOLLOW_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY NOT NULL );");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FollowInfo entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FollowInfo entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset);
    }

    @Override
    public FollowInfo readEntity(Cursor cursor, int offset) {
        FollowInfo entity = new FollowInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, FollowInfo entity, int offset) {
        entity.setId(cursor.getLong(offset));
    }

    @Override
    protected final Long updateKeyAfterInsert(FollowInfo entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(FollowInfo entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(FollowInfo entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
