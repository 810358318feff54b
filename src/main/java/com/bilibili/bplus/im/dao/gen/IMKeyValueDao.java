package com.bilibili.bplus.im.dao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.bilibili.bplus.im.entity.IMKeyValue;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "IMKEY_VALUE": the IM's own settings and counters, keyed by a number.
 */
public class IMKeyValueDao extends AbstractDao<IMKeyValue, Long> {

    public static final String TABLENAME = "IMKEY_VALUE";

    /** Properties of entity IMKeyValue, for QueryBuilder and the column names. */
    public static class Properties {
        public final static Property Key = new Property(0, long.class, "key", true, "_id");
        public final static Property Value = new Property(1, String.class, "value", false, "VALUE");
    }

    public IMKeyValueDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"IMKEY_VALUE\" (" +
                "\"_id\" INTEGER PRIMARY KEY NOT NULL," +
                "\"VALUE\" TEXT );");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, IMKeyValue entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getKey());
        DaoValues.bindText(stmt, 2, entity.getValue());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, IMKeyValue entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset);
    }

    @Override
    public IMKeyValue readEntity(Cursor cursor, int offset) {
        IMKeyValue entity = new IMKeyValue();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, IMKeyValue entity, int offset) {
        entity.setKey(cursor.getLong(offset));
        entity.setValue(DaoValues.readText(cursor, offset + 1));
    }

    @Override
    protected final Long updateKeyAfterInsert(IMKeyValue entity, long rowId) {
        entity.setKey(rowId);
        return rowId;
    }

    @Override
    public Long getKey(IMKeyValue entity) {
        return entity != null ? entity.getKey() : null;
    }

    @Override
    public boolean hasKey(IMKeyValue entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
