/*
 * Supplies the schema callbacks for one SQLite database built through SimpleDatabase, and hands
 * out DAOs from a second database opened through DaoMaster2. init must run before build, because
 * build reads the builder that init fills. onCreate creates tables for cached entries and media
 * sources, and onUpgrade replays the migration statements between the old and new versions. Both
 * DAO getters share one lazily created, process-wide session that is guarded by double-checked
 * locking.
 */
package app.player;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.bilibili.base.BiliContext;
import com.bilibili.music.app.base.cache.CacheBean;
import com.bilibili.music.app.base.db.dao.DaoMaster2;
import com.bilibili.music.app.base.db.dao.DaoSession2;
import com.bilibili.music.app.base.db.dao.LocalAudioDao;
import com.bilibili.music.app.base.db.dao.MediaSourceDao;
import com.bilibili.opd.app.bizcommon.mediaplayer.MediaSource;

public class AudioDatabase implements SimpleDatabase.Callback {
    /**
     * Shared by every instance. It is volatile so the unlocked null test in the getters sees a
     * fully built session.
     */
    private static volatile DaoSession2 daoInstance;

    private MusicDbUpgradeHelper dbHelper;

    /**
     * Two entries cover upgrades up to version 3, as set in init. A higher version with no
     * matching entry would index past the end of the array.
     */
    private static final String[] MIGRATION_SQL = {
            "ALTER TABLE 'music_playlist_media' ADD 'off' INT DEFAULT 0 NOT NULL;",
            "ALTER TABLE 'music_playlist_media' ADD 'upId' BIGINT DEFAULT 0 NOT NULL;"
    };

    private SimpleDatabase.Builder dbBuilder;

    public void init(Context context) {
        dbBuilder = new SimpleDatabase.Builder();
        dbBuilder.context(context)
                .name("eandroid.db")
                .callback(this)
                .version(3);
    }

    public SimpleDatabase build() {
        return SimpleDatabase.create(dbBuilder);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        TableHelper.of(CacheBean.class).createTable(db);
        TableHelper.of(MediaSource.class).createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // MIGRATION_SQL[i - 1] upgrades the schema from version i to i + 1
        for (int i = oldVersion; i < newVersion; ++i) {
            // For oldVersion 1 and newVersion 3 this runs entry 0 and then entry 1, adding off and
            // then upId to music_playlist_media.
            db.execSQL(MIGRATION_SQL[i - 1]);
        }
    }

    public LocalAudioDao getAudioDao() {
        if (daoInstance == null) {
            synchronized (AudioDatabase.class) {
                if (daoInstance == null) {
                    if (dbHelper == null) {
                        dbHelper = new MusicDbUpgradeHelper(BiliContext.getApplication(),
                                "bili-audio.db");
                    }
                    // The helper is created only on the first call of either getter, under the
                    // class lock, and opens a writable database named bili-audio.db.
                    daoInstance = new com.bilibili.music.app.base.db.dao.DaoMaster2(dbHelper.getWritableDb()).newSession();
                }
            }
        }
        return daoInstance.getLocalAudioDao();
    }

    public MediaSourceDao getMediaSourceDao() {
        if (daoInstance == null) {
            synchronized (AudioDatabase.class) {
                if (daoInstance == null) {
                    if (dbHelper == null) {
                        dbHelper = new MusicDbUpgradeHelper(BiliContext.getApplication(),
                                "bili-audio.db");
                    }
                    daoInstance = new com.bilibili.music.app.base.db.dao.DaoMaster2(dbHelper.getWritableDb()).newSession();
                }
            }
        }
        // Returns a DAO from the same session that getAudioDao may already have created, so both
        // getters use one connection.
        return daoInstance.getMediaSourceDao();
    }
}
