/*
 * Copies the stored progress for an episode from BangumiPlayerDBHelper into a BreakpointProgress.
 * The helper is created on the first load and reused, and it is built from the application
 * context.
 */
package com.bilibili.bangumi.player.breakpoint;

import android.content.Context;

import com.bilibili.bangumi.player.BangumiPlayerDBHelper;
import com.bilibili.playerdb.basic.PlayerDBEntity;

public class PgcBreakpointLoader {
    private Context appContext;
    private BangumiPlayerDBHelper database;

    public PgcBreakpointLoader(Context context) {
        appContext = context.getApplicationContext();
    }

    public void loadProgress(long epId, BreakpointProgress progress) {

        PlayerDBEntity entry = getDatabase(appContext).getEntry(epId);

        // With no entry, the holder keeps whatever values the caller put in it.
        if (entry!=null) {
            progress.progress = entry.progress;
            progress.playPosition = entry.playPosition;
        }

    }

    private BangumiPlayerDBHelper getDatabase(Context context) {
        if (database == null) {
            database = new BangumiPlayerDBHelper(context);
        }
        return database;
    }
}
