package com.bilibili.bplus.im.dao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.bilibili.bplus.im.entity.GroupMemberInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "GROUP_MEMBER_INFO": a group member's guard and fan levels, keyed by "group-user".
 */
public class GroupMemberInfoDao extends AbstractDao<GroupMemberInfo, String> {

    public static final String TABLENAME = "GROUP_MEMBER_INFO";

    /** Properties of entity GroupMemberInfo, for QueryBuilder and the column names. */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property GroupId = new Property(1, long.class, "groupId", false, "GROUP_ID");
        public final static Property UserId = new Property(2, long.class, "userId", false, "USER_ID");
        public final static Property GuardLevel = new Property(3, int.class, "guardLevel", false, "GUARD_LEVEL");
        public final static Property FansLevel = new Property(4, int.class, "fansLevel", false, "FANS_LEVEL");
        public final static Property UpdateTime = new Property(5, java.util.Date.class, "updateTime", false, "UPDATE_TIME");
        public final static Property FansMedalColor = new Property(6, int.class, "fansMedalColor", false, "FANS_MEDAL_COLOR");
    }

    public GroupMemberInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"GROUP_MEMBER_INFO\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL," +
                "\"GROUP_ID\" INTEGER NOT NULL," +
                "\"USER_ID\" INTEGER NOT NULL," +
                "\"GUARD_LEVEL\" INTEGER NOT NULL," +
                "\"FANS_LEVEL\" INTEGER NOT NULL," +
                "\"UPDATE_TIME\" INTEGER," +
                "\"FANS_MEDAL_COLOR\" INTEGER NOT NULL );");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GroupMemberInfo entity) {
        stmt.clearBindings();
        DaoValues.bindText(stmt, 1, entity.getId());
        stmt.bindLong(2, entity.getGroupId());
        stmt.bindLong(3, entity.getUserId());
        stmt.bindLong(4, entity.getGuardLevel());
        stmt.bindLong(5, entity.getFansLevel());
        DaoValues.bindDate(stmt, 6, entity.getUpdateTime());
        stmt.bindLong(7, entity.getFansMedalColor());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, GroupMemberInfo entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return DaoValues.readText(cursor, offset);
    }

    @Override
    public GroupMemberInfo readEntity(Cursor cursor, int offset) {
        GroupMemberInfo entity = new GroupMemberInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, GroupMemberInfo entity, int offset) {
        entity.setId(DaoValues.readText(cursor, offset));
        entity.setGroupId(cursor.getLong(offset + 1));
        entity.setUserId(cursor.getLong(offset + 2));
        entity.setGuardLevel(cursor.getInt(offset + 3));
        entity.setFansLevel(cursor.getInt(offset + 4));
        entity.setUpdateTime(DaoValues.readDate(cursor, offset + 5));
        entity.setFansMedalColor(cursor.getInt(offset + 6));
    }

    @Override
    protected final String updateKeyAfterInsert(GroupMemberInfo entity, long rowId) {
        return entity.getId();
    }

    @Override
    public String getKey(GroupMemberInfo entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(GroupMemberInfo entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
