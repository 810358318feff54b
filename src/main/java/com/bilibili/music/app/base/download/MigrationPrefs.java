/*
 * Keeps boolean flags in the private "MDownload" preferences file, one per key "migration_to_"
 * plus a version string, recording which migrations have already run.
 */
package com.bilibili.music.app.base.download;

import android.content.Context;
import android.content.SharedPreferences;

public class MigrationPrefs {
    private static MigrationPrefs instance;

    /**
     * Lazily creates a single instance. The Context of the first call builds it, and later
     * contexts are ignored.
     */
    public static MigrationPrefs getInstance(Context ctx) {
        if (instance == null) {
            instance = new MigrationPrefs(ctx);
        }
        return instance;
    }

    private SharedPreferences prefs;

    private MigrationPrefs(Context ctx) {
        prefs = ctx.getSharedPreferences("MDownload", Context.MODE_PRIVATE);
    }

    public boolean isMigrated(String version) {
        // Reads false for any version that was never marked.
        return prefs.getBoolean("migration_to_" + version, false);
    }

    public void setMigrated(String version) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("migration_to_" + version, true);
        // commit writes synchronously before returning.
        editor.commit();
    }

}
