/*
 * Opens the music database through the generated schema helper and carries an existing database
 * forward by running ALTER statements step by step. Each list in upgradeSqls holds the statements
 * for one version step, and onUpgrade walks from the old version to the new one. A statement that
 * fails is reported but does not stop the steps that follow it.
 */
package app.player;

import android.content.Context;
import android.database.SQLException;

import com.bilibili.music.app.base.db.dao.DaoMaster2;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.greendao.database.Database;

/**
 * 处理数据库升级
 */
public class MusicDbUpgradeHelper extends DaoMaster2.SchemaOpenHelper {
    /**
     * Index n holds the statements that move version n+1 to n+2, so upgrades read this list with i
     * - 1; the list needs one entry for each version step up to the current schema.
     */
    private static final ArrayList<List<String>> upgradeSqls = new ArrayList<>();

    static {
        //从版本1升级到版本2，下标为0，以此类推
        upgradeSqls.add(Collections.singletonList("ALTER TABLE 'music_local_list' ADD 'QUALITY_TYPE' INT DEFAULT 1 NOT NULL;"));//add quality type
        upgradeSqls.add(Collections.singletonList("ALTER TABLE 'music_local_list' ADD 'ERROR_DESC' TEXT;"));
        upgradeSqls.add(Collections.singletonList("ALTER TABLE 'music_playlist_media' ADD 'LIMITED' INTEGER DEFAULT '0' NOT NULL;"));//add limited
        upgradeSqls.add(Collections.singletonList("ALTER TABLE 'music_local_list' ADD 'SONG_ATTR' INT DEFAULT 8 NOT NULL;"));

    }

    MusicDbUpgradeHelper(Context context, String name) {
        super(context, name);
    }

    @Override
    public void onCreate(Database db) {
        super.onCreate(db);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // The base upgrade and the table creation run before the ALTER loop, so that the loop
        // works on the tables created here.
        super.onUpgrade(db, oldVersion, newVersion);
        DaoMaster2.createAllTables(db, true);
        // One pass per version step: from version 2 to 4, i takes the values 2 and 3, which runs
        // entries 1 and 2, the ERROR_DESC and LIMITED columns.
        for (int i = oldVersion; i < newVersion; i++) {
            // An empty list at an index is skipped, so a version step can carry no SQL.
            if (!upgradeSqls.get(i - 1).isEmpty()) {
                for (String sql : upgradeSqls.get(i - 1)) {
                    // Each statement is caught on its own, so one failed ALTER, for example on a
                    // column that already exists, is reported to both error reporters and the rest
                    // of the upgrade still runs.
                    try {
                        db.execSQL(sql);
                    } catch (SQLException e) {
                        ErrorReporter2.report(e);
                        CrashReport.postCatchedException(new RuntimeException(e.getMessage() + " " + "DatabaseUpgradeHelper" + " " + "SQL: " + sql, e));
                    }
                }
            }
        }
    }
}
