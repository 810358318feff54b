package com.bilibili.music.app.base.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "music_local_audio": the songs downloaded or downloading, keyed by the song's id.
 */
public class LocalAudioDao extends AbstractDao<LocalAudio, Long> {

    public static final String TABLENAME = "music_local_audio";

    /** Properties of entity LocalAudio, for QueryBuilder and the column names. */
    public static class Properties {
        public final static Property sid = new Property(0, long.class, "sid", true, "_id");
        public final static Property mid = new Property(1, long.class, "mid", false, "MID");
        public final static Property name = new Property(2, String.class, "name", false, "NAME");
        public final static Property upper = new Property(3, String.class, "upper", false, "UPPER");
        public final static Property url = new Property(4, String.class, "url", false, "URL");
        public final static Property cover = new Property(5, String.class, "cover", false, "COVER");
        public final static Property author = new Property(6, String.class, "author", false, "AUTHOR");
        public final static Property lyrics = new Property(7, String.class, "lyrics", false, "LYRICS");
        public final static Property addTimeMs = new Property(8, long.class, "addTimeMs", false, "ADD_TIME_MS");
        public final static Property filePath = new Property(9, String.class, "filePath", false, "FILE_PATH");
        public final static Property coverPath = new Property(10, String.class, "coverPath", false, "COVER_PATH");
        public final static Property downloadState = new Property(11, int.class, "downloadState", false, "DOWNLOAD_STATE");
        public final static Property totalSize = new Property(12, long.class, "totalSize", false, "TOTAL_SIZE");
        public final static Property songAttr = new Property(13, int.class, "songAttr", false, "SONG_ATTR");
        public final static Property errorDesc = new Property(14, String.class, "errorDesc", false, "ERROR_DESC");
        public final static Property qualityType = new Property(15, int.class, "qualityType", false, "QUALITY_TYPE");
    }

    public LocalAudioDao(DaoConfig config, DaoSession2 daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"music_local_audio\" (" +
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: sid
                "\"MID\" INTEGER NOT NULL ," + // 1: mid
                "\"NAME\" TEXT," + // 2: name
                "\"UPPER\" TEXT," + // 3: upper
                "\"URL\" TEXT," + // 4: url
                "\"COVER\" TEXT," + // 5: cover
                "\"AUTHOR\" TEXT," + // 6: author
                "\"LYRICS\" TEXT," + // 7: lyrics
                "\"ADD_TIME_MS\" INTEGER NOT NULL ," + // 8: addTimeMs
                "\"FILE_PATH\" TEXT," + // 9: filePath
                "\"COVER_PATH\" TEXT," + // 10: coverPath
                "\"DOWNLOAD_STATE\" INTEGER NOT NULL ," + // 11: downloadState
                "\"TOTAL_SIZE\" INTEGER NOT NULL ," + // 12: totalSize
                "\"SONG_ATTR\" INTEGER NOT NULL ," + // 13: songAttr
                "\"ERROR_DESC\" TEXT," + // 14: errorDesc
                "\"QUALITY_TYPE\" INTEGER NOT NULL );"); // 15: qualityType
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LocalAudio entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getSid());
        stmt.bindLong(2, entity.getMid());
        bindText(stmt, 3, entity.getName());
        bindText(stmt, 4, entity.getUpper());
        bindText(stmt, 5, entity.getUrl());
        bindText(stmt, 6, entity.getCover());
        bindText(stmt, 7, entity.getAuthor());
        bindText(stmt, 8, entity.getLyrics());
        stmt.bindLong(9, entity.getAddTimeMs());
        bindText(stmt, 10, entity.getFilePath());
        bindText(stmt, 11, entity.getCoverPath());
        stmt.bindLong(12, entity.getDownloadState());
        stmt.bindLong(13, entity.getTotalSize());
        stmt.bindLong(14, entity.getSongAttr());
        bindText(stmt, 15, entity.getErrorDesc());
        stmt.bindLong(16, entity.getQualityType());
    }

    private static void bindText(DatabaseStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LocalAudio entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset);
    }

    @Override
    public LocalAudio readEntity(Cursor cursor, int offset) {
        LocalAudio entity = new LocalAudio();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, LocalAudio entity, int offset) {
        entity.setSid(cursor.getLong(offset));
        entity.setMid(cursor.getLong(offset + 1));
        entity.setName(text(cursor, offset + 2));
        entity.setUpper(text(cursor, offset + 3));
        entity.setUrl(text(cursor, offset + 4));
        entity.setCover(text(cursor, offset + 5));
        entity.setAuthor(text(cursor, offset + 6));
        entity.setLyrics(text(cursor, offset + 7));
        entity.setAddTimeMs(cursor.getLong(offset + 8));
        entity.setFilePath(text(cursor, offset + 9));
        entity.setCoverPath(text(cursor, offset + 10));
        entity.setDownloadState(cursor.getInt(offset + 11));
        entity.setTotalSize(cursor.getLong(offset + 12));
        entity.setSongAttr(cursor.getInt(offset + 13));
        entity.setErrorDesc(text(cursor, offset + 14));
        entity.setQualityType(cursor.getInt(offset + 15));
    }

    private static String text(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getString(index);
    }

    @Override
    protected final Long updateKeyAfterInsert(LocalAudio entity, long rowId) {
        entity.setSid(rowId);
        return rowId;
    }

    @Override
    public Long getKey(LocalAudio entity) {
        return entity != null ? entity.getSid() : null;
    }

    @Override
    public boolean hasKey(LocalAudio entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
