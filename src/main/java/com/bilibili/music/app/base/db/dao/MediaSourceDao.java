/*
 * Maps the MediaSource player entity to the music_playlist_media table, with one row per entity
 * keyed by its long id in _id. Writes go through the two bindValues variants, which bind 11
 * columns in property order. Reads go through readKey and the two readEntity forms, which read the
 * same columns by cursor offset. Properties, createTable, bindValues and readEntity all address
 * columns by position, so their column order must stay in step.
 */
package com.bilibili.music.app.base.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.bilibili.opd.app.bizcommon.mediaplayer.MediaSource;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "music_playlist_media".
 */
public class MediaSourceDao extends AbstractDao<MediaSource, Long> {

    public static final String TABLENAME = "music_playlist_media";

    /**
     * Properties of entity MediaSource.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, property name, primary-key flag and column name. Each
         * ordinal equals the bind index minus one and the cursor offset used in readEntity.
         */
        public final static Property id = new Property(0, long.class, "id", true, "_id");
        public final static Property name = new Property(1, String.class, "name", false, "NAME");
        public final static Property upper = new Property(2, String.class, "upper", false, "UPPER");
        public final static Property url = new Property(3, String.class, "url", false, "URL");
        public final static Property cover = new Property(4, String.class, "cover", false, "COVER");
        public final static Property author = new Property(5, String.class, "author", false, "AUTHOR");
        public final static Property position = new Property(6, int.class, "position", false, "POSITION");
        public final static Property off = new Property(7, boolean.class, "off", false, "OFF");
        public final static Property limited = new Property(8, boolean.class, "limited", false, "LIMITED");
        public final static Property upId = new Property(9, long.class, "upId", false, "UP_ID");
        public final static Property qualityType = new Property(10, int.class, "qualityType", false, "QUALITY_TYPE");
    }


    public MediaSourceDao(DaoConfig config, DaoSession2 daoSession) {
        super(config, daoSession);
    }
    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Only the IF NOT EXISTS prefix changes, which decides whether an existing table is
        // skipped or makes the statement fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Booleans are stored as INTEGER 0 or 1. The primitive-backed columns are NOT NULL, while
        // the five text columns accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"music_playlist_media\" (" +
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"UPPER\" TEXT," + // 2: upper
                "\"URL\" TEXT," + // 3: url
                "\"COVER\" TEXT," + // 4: cover
                "\"AUTHOR\" TEXT," + // 5: author
                "\"POSITION\" INTEGER NOT NULL ," + // 6: position
                "\"OFF\" INTEGER NOT NULL ," + // 7: off
                "\"LIMITED\" INTEGER NOT NULL ," + // 8: limited
                "\"UP_ID\" INTEGER NOT NULL ," + // 9: upId
                "\"QUALITY_TYPE\" INTEGER NOT NULL );"); // 10: qualityType
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MediaSource entity) {
        // Null strings are skipped rather than bound, so clearing first is required. Without it, a
        // reused statement would keep the previous entity's value in that slot instead of NULL.
        stmt.clearBindings();
        // The id is always bound, so the row key comes from the entity rather than being chosen by
        // SQLite.
        stmt.bindLong(1, entity.getId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String upper = entity.getUpper();
        if (upper != null) {
            stmt.bindString(3, upper);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(4, url);
        }
 
        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(5, cover);
        }
 
        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(6, author);
        }
        stmt.bindLong(7, entity.getPosition());
        // true is stored as 1 and false as 0; readEntity turns any nonzero value back into true.
        stmt.bindLong(8, entity.getOff() ? 1L: 0L);
        stmt.bindLong(9, entity.getLimited() ? 1L: 0L);
        stmt.bindLong(10, entity.getUpId());
        stmt.bindLong(11, entity.getQualityType());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MediaSource entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String upper = entity.getUpper();
        if (upper != null) {
            stmt.bindString(3, upper);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(4, url);
        }
 
        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(5, cover);
        }
 
        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(6, author);
        }
        stmt.bindLong(7, entity.getPosition());
        stmt.bindLong(8, entity.getOff() ? 1L: 0L);
        stmt.bindLong(9, entity.getLimited() ? 1L: 0L);
        stmt.bindLong(10, entity.getUpId());
        stmt.bindLong(11, entity.getQualityType());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so offset + 0 is _id.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MediaSource readEntity(Cursor cursor, int offset) {
        // Arguments must follow the MediaSource constructor's parameter order. NULL text columns
        // become null through the isNull checks.
        MediaSource entity = new MediaSource(
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // upper
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // url
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // cover
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // author
            cursor.getInt(offset + 6), // position
            cursor.getShort(offset + 7) != 0, // off
            cursor.getShort(offset + 8) != 0, // limited
            cursor.getLong(offset + 9), // upId
            cursor.getInt(offset + 10) // qualityType
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MediaSource entity, int offset) {
        // Overwrites every field of an existing instance from the cursor, using the same column
        // offsets as the constructor form above.
        entity.setId(cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUpper(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCover(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAuthor(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPosition(cursor.getInt(offset + 6));
        // For example, a stored 1 reads as true and a stored 0 as false.
        entity.setOff(cursor.getShort(offset + 7) != 0);
        entity.setLimited(cursor.getShort(offset + 8) != 0);
        entity.setUpId(cursor.getLong(offset + 9));
        entity.setQualityType(cursor.getInt(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(MediaSource entity, long rowId) {
        // _id is an INTEGER PRIMARY KEY, so it is the SQLite rowid. A row inserted as rowid 42
        // leaves getId() returning 42.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MediaSource entity) {
        // A null entity yields a null key; otherwise the primitive id is boxed.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MediaSource entity) {
        // Throws UnsupportedOperationException for every entity, whatever its id.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
