/*
 * Sets up the schema version 5 database with the MediaSource and LocalAudio tables and hands out
 * sessions over it. The constructor registers both DAO classes, which fills the config map that
 * every newSession passes to DaoSession2. SchemaOpenHelper builds both tables through
 * createAllTables when a fresh database is first opened.
 */
package com.bilibili.music.app.base.db.dao;

import android.content.Context;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 5): knows all DAOs.
 */
public class DaoMaster2 extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 5;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        MediaSourceDao.createTable(db, ifNotExists);
        LocalAudioDao.createTable(db, ifNotExists);
    }

    public static abstract class SchemaOpenHelper extends DatabaseOpenHelper {
        public SchemaOpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passes false because onCreate runs only on a newly created database, where neither
            // table exists yet.
            createAllTables(db, false);
        }
    }

    public DaoMaster2(Database db) {
        super(db, SCHEMA_VERSION);
        // Registration must come before any newSession call, since DaoSession2 looks up both
        // configs in daoConfigMap by DAO class.
        registerDaoClass(MediaSourceDao.class);
        registerDaoClass(LocalAudioDao.class);
    }

    @Override
    public DaoSession2 newSession() {
        // Uses the Session identity scope, so each session caches its entities by key.
        return new DaoSession2(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession2 newSession(IdentityScopeType type) {
        return new DaoSession2(db, type, daoConfigMap);
    }

}
