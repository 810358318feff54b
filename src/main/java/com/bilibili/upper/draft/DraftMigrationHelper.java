/*
 * Runs once per install: the first call records the ids of all drafts currently in DraftStore into
 * the "bili_preference" preferences, then sets a flag so that later calls skip the snapshot.
 */
package com.bilibili.upper.draft;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

public class DraftMigrationHelper {

    public static void migrateOldDrafts(Context appContext) {
        if (appContext == null) {
            return;
        }

        SharedPreferences preferences = appContext.getSharedPreferences("bili_preference", Context.MODE_PRIVATE);
        boolean isSaveOldDrafts = preferences.getBoolean("upper_is_save_old_drafts", false);
        if (!isSaveOldDrafts) {
            saveOldDraftIds(appContext);
        }

        // The flag is set even when no drafts were found, so drafts created after the first call
        // are never recorded.
        preferences.edit().putBoolean("upper_is_save_old_drafts", true).apply();
    }

    private static void saveOldDraftIds(Context appContext) {
        if (appContext == null) {
            return;
        }

        List<DraftBean> drafts = DraftStore.getInstance(appContext).getAllDrafts();
        if (drafts != null && drafts.size() != 0) {
            StringBuilder builder = new StringBuilder();
            for (DraftBean draftBean : drafts) {
                // Each id gets a trailing comma, so ids 5 and 9 are stored as "5,9,".
                builder.append(draftBean.draftId).append(",");
            }

            SharedPreferences preferences = appContext.getSharedPreferences("bili_preference", Context.MODE_PRIVATE);
            preferences.edit().putString("upper_old_drafts_ids", builder.toString()).apply();
        }
    }
}
