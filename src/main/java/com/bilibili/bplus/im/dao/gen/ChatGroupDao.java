package com.bilibili.bplus.im.dao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.bilibili.bplus.im.entity.ChatGroup;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CHAT_GROUP": the chat groups the account knows, keyed by the group's id.
 */
public class ChatGroupDao extends AbstractDao<ChatGroup, Long> {

    public static final String TABLENAME = "CHAT_GROUP";

    /** Properties of entity ChatGroup, for QueryBuilder and the column names. */
    public static class Properties {
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Type = new Property(1, int.class, "type", false, "TYPE");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Cover = new Property(3, String.class, "cover", false, "COVER");
        public final static Property Status = new Property(4, int.class, "status", false, "STATUS");
        public final static Property OwnerId = new Property(5, long.class, "ownerId", false, "OWNER_ID");
        public final static Property RoomId = new Property(6, long.class, "roomId", false, "ROOM_ID");
        public final static Property Notice = new Property(7, String.class, "notice", false, "NOTICE");
        public final static Property FansMedalName = new Property(8, String.class, "fansMedalName", false, "FANS_MEDAL_NAME");
        public final static Property MemberRole = new Property(9, int.class, "memberRole", false, "MEMBER_ROLE");
    }

    public ChatGroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CHAT_GROUP\" (" +
                "\"_id\" INTEGER PRIMARY KEY NOT NULL," +
                "\"TYPE\" INTEGER NOT NULL," +
                "\"NAME\" TEXT," +
                "\"COVER\" TEXT," +
                "\"STATUS\" INTEGER NOT NULL," +
                "\"OWNER_ID\" INTEGER NOT NULL," +
                "\"ROOM_ID\" INTEGER NOT NULL," +
                "\"NOTICE\" TEXT," +
                "\"FANS_MEDAL_NAME\" TEXT," +
                "\"MEMBER_ROLE\" INTEGER NOT NULL );");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ChatGroup entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getType());
        DaoValues.bindText(stmt, 3, entity.getName());
        DaoValues.bindText(stmt, 4, entity.getCover());
        stmt.bindLong(5, entity.getStatus());
        stmt.bindLong(6, entity.getOwnerId());
        stmt.bindLong(7, entity.getRoomId());
        DaoValues.bindText(stmt, 8, entity.getNotice());
        DaoValues.bindText(stmt, 9, entity.getFansMedalName());
        stmt.bindLong(10, entity.getMemberRole());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ChatGroup entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset);
    }

    @Override
    public ChatGroup readEntity(Cursor cursor, int offset) {
        ChatGroup entity = new ChatGroup();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ChatGroup entity, int offset) {
        entity.setId(cursor.getLong(offset));
        entity.setType(cursor.getInt(offset + 1));
        entity.setName(DaoValues.readText(cursor, offset + 2));
        entity.setCover(DaoValues.readText(cursor, offset + 3));
        entity.setStatus(cursor.getInt(offset + 4));
        entity.setOwnerId(cursor.getLong(offset + 5));
        entity.setRoomId(cursor.getLong(offset + 6));
        entity.setNotice(DaoValues.readText(cursor, offset + 7));
        entity.setFansMedalName(DaoValues.readText(cursor, offset + 8));
        entity.setMemberRole(cursor.getInt(offset + 9));
    }

    @Override
    protected final Long updateKeyAfterInsert(ChatGroup entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ChatGroup entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(ChatGroup entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
