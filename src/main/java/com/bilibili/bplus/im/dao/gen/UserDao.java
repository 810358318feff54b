package com.bilibili.bplus.im.dao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.bilibili.bplus.im.entity.User;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "USER": the users met in conversations, keyed by their mid.
 */
public class UserDao extends AbstractDao<User, Long> {

    public static final String TABLENAME = "USER";

    /** Properties of entity User, for QueryBuilder and the column names. */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property NickName = new Property(1, String.class, "nickName", false, "NICK_NAME");
        public final static Property Face = new Property(2, String.class, "face", false, "FACE");
        public final static Property Sex = new Property(3, int.class, "sex", false, "SEX");
        public final static Property Sign = new Property(4, String.class, "sign", false, "SIGN");
        public final static Property VipLevel = new Property(5, int.class, "vipLevel", false, "VIP_LEVEL");
        public final static Property Level = new Property(6, int.class, "level", false, "LEVEL");
        public final static Property VipType = new Property(7, int.class, "vipType", false, "VIP_TYPE");
        public final static Property UpdateTime = new Property(8, java.util.Date.class, "updateTime", false, "UPDATE_TIME");
        public final static Property OfficialVerifyType = new Property(9, int.class, "officialVerifyType", false, "OFFICIAL_VERIFY_TYPE");
        public final static Property PendantImage = new Property(10, String.class, "pendantImage", false, "PENDANT_IMAGE");
        public final static Property VipLabelPath = new Property(11, String.class, "vipLabelPath", false, "VIP_LABEL_PATH");
    }

    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"USER\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," +
                "\"NICK_NAME\" TEXT," +
                "\"FACE\" TEXT," +
                "\"SEX\" INTEGER NOT NULL," +
                "\"SIGN\" TEXT," +
                "\"VIP_LEVEL\" INTEGER NOT NULL," +
                "\"LEVEL\" INTEGER NOT NULL," +
                "\"VIP_TYPE\" INTEGER NOT NULL," +
                "\"UPDATE_TIME\" INTEGER," +
                "\"OFFICIAL_VERIFY_TYPE\" INTEGER NOT NULL," +
                "\"PENDANT_IMAGE\" TEXT," +
                "\"VIP_LABEL_PATH\" TEXT );");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, User entity) {
        stmt.clearBindings();
        DaoValues.bindLong(stmt, 1, entity.getId());
        DaoValues.bindText(stmt, 2, entity.getNickName());
        DaoValues.bindText(stmt, 3, entity.getFace());
        stmt.bindLong(4, entity.getSex());
        DaoValues.bindText(stmt, 5, entity.getSign());
        stmt.bindLong(6, entity.getVipLevel());
        stmt.bindLong(7, entity.getLevel());
        stmt.bindLong(8, entity.getVipType());
        DaoValues.bindDate(stmt, 9, entity.getUpdateTime());
        stmt.bindLong(10, entity.getOfficialVerifyType());
        DaoValues.bindText(stmt, 11, entity.getPendantImage());
        DaoValues.bindText(stmt, 12, entity.getVipLabelPath());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, User entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return DaoValues.readLong(cursor, offset);
    }

    @Override
    public User readEntity(Cursor cursor, int offset) {
        User entity = new User();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        entity.setId(DaoValues.readLong(cursor, offset));
        entity.setNickName(DaoValues.readText(cursor, offset + 1));
        entity.setFace(DaoValues.readText(cursor, offset + 2));
        entity.setSex(cursor.getInt(offset + 3));
        entity.setSign(DaoValues.readText(cursor, offset + 4));
        entity.setVipLevel(cursor.getInt(offset + 5));
        entity.setLevel(cursor.getInt(offset + 6));
        entity.setVipType(cursor.getInt(offset + 7));
        entity.setUpdateTime(DaoValues.readDate(cursor, offset + 8));
        entity.setOfficialVerifyType(cursor.getInt(offset + 9));
        entity.setPendantImage(DaoValues.readText(cursor, offset + 10));
        entity.setVipLabelPath(DaoValues.readText(cursor, offset + 11));
    }

    @Override
    protected final Long updateKeyAfterInsert(User entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(User entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(User entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
