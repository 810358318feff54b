/*
 * Stores custom stickers in the sticker table of the SQLite database bilibili_editor, schema
 * version 2, scoping rows to the signed-in account: getAllStickers filters on its mid and insert
 * stamps it. Rows are unique by sticker_id and insert uses replace, so saving a known sticker_id
 * overwrites its row. All instances share one static connection, opened by the first constructor
 * that finds none open.
 */
package com.bilibili.studio.videoeditor.editor.sticker.customize;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import app.player.EditUtils;
import app.player.ErrorReporter2;

import com.bilibili.lib.account.BiliAccount;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StickerDao {
    /**
     * Shared by every instance and opened by a constructor when not already open; while null, every method
     * returns an empty list, null, -1 or does nothing.
     */
    private static volatile SQLiteDatabase database;
    /**
     * Used to look up the current account mid at each read and insert, so results follow whoever
     * is signed in at call time.
     */
    private Context context;

    /**
     * Reuses an open connection; if opening throws SQLException the connection is closed, set null
     * and the error reported, leaving this instance inert.
     */
    public StickerDao(Context context) {
        this.context = context;
        StickerDbHelper helper = new StickerDbHelper(context, "bilibili_editor", null, 2);
        try {
            if (database == null || !database.isOpen()) {
                database = helper.getWritableDatabase();
            }
        } catch (SQLException throwable) {
            if (database != null) {
                database.close();
                database = null;
            }
            ErrorReporter2.report(throwable);
        }
    }

    /**
     * Returns the current mid's rows with the highest rank first, or an empty list when the
     * database is missing, the query fails or nothing matches. previewUri isn't stored; it is
     * rebuilt from getPreviewFilePath for each row.
     */
    public List<EditCustomizeSticker> getAllStickers() {
        List<EditCustomizeSticker> stickers = new ArrayList<>();
        if (database == null) {
            return stickers;
        }

        Cursor queryStickers = null;
        long mid = BiliAccount.getInstance(context).getMid();

        try {
            queryStickers = database.query("sticker", null, "mid = ?", new String[] {
                    String.valueOf(mid)
            }, null, null, "rank DESC");
        } catch (SQLiteException throwable) {
            ErrorReporter2.report(throwable);
        }

        if (queryStickers != null) {
            try {
                // Closing here matters because the early return skips the close after the loop.
                if (!queryStickers.moveToFirst()) {
                    queryStickers.close();
                    return stickers;
                }
            } catch (RuntimeException throwable) {
                queryStickers.close();
                return stickers;
            }

            do {
                EditCustomizeSticker sticker = new EditCustomizeSticker();
                sticker.sticker_id = queryStickers.getLong(queryStickers.getColumnIndex("sticker_id"));
                sticker.filePath = queryStickers.getString(queryStickers.getColumnIndex("file_path"));
                sticker.uri = queryStickers.getString(queryStickers.getColumnIndex("uri"));
                sticker.rank = queryStickers.getInt(queryStickers.getColumnIndex("rank"));
                sticker.templateId = queryStickers.getString(queryStickers.getColumnIndex("template_id"));
                sticker.mid = queryStickers.getLong(queryStickers.getColumnIndex("mid"));
                sticker.previewUri = Uri.fromFile(new File(sticker.getPreviewFilePath())).toString();
                stickers.add(sticker);
            } while (queryStickers.moveToNext());
            queryStickers.close();
        }
        return stickers;
    }

    /**
     * Looks up by sticker_id alone, without the mid filter, reading at most one row; null when
     * absent or the query fails.
     */
    private EditCustomizeSticker queryById(long id) {
        if (database == null) {
            return null;
        }

        Cursor queryStickers = null;
        try {
            queryStickers = database.query("sticker", null, "sticker_id = ?", new String[] {
                    String.valueOf(id)
            }, null, null, null, "1");
        } catch (SQLiteException throwable) {
            ErrorReporter2.report(throwable);
        }

        if (queryStickers == null) {
            return null;
        }

        if (!queryStickers.moveToFirst()) {
            queryStickers.close();
            return null;
        }

        EditCustomizeSticker sticker = new EditCustomizeSticker();
        sticker.sticker_id = queryStickers.getLong(queryStickers.getColumnIndex("sticker_id"));
        sticker.filePath = queryStickers.getString(queryStickers.getColumnIndex("file_path"));
        sticker.uri = queryStickers.getString(queryStickers.getColumnIndex("uri"));
        sticker.rank = queryStickers.getInt(queryStickers.getColumnIndex("rank"));
        sticker.templateId = queryStickers.getString(queryStickers.getColumnIndex("template_id"));
        sticker.mid = queryStickers.getLong(queryStickers.getColumnIndex("mid"));
        sticker.previewUri = Uri.fromFile(new File(sticker.getPreviewFilePath())).toString();
        queryStickers.close();
        return sticker;
    }

    /**
     * Writes each sticker through insert, so existing rows are replaced; a null database or empty
     * list does nothing.
     */
    public void saveAll(List<EditCustomizeSticker> stickers) {
        if (database == null || EditUtils.isListEmpty(stickers)) {
            return;
        }
        for (EditCustomizeSticker sticker : stickers) {
            insert(sticker);
        }
    }

    /**
     * Returns the new row id or -1. The mid put after toContentValues overrides any mid there. On
     * a sticker_id clash SQLite's replace deletes the old row and inserts a new one, so its id
     * column changes.
     */
    public long insert(EditCustomizeSticker sticker) {
        long result = -1;
        if (database == null || sticker == null) {
            return result;
        }
        ContentValues values = sticker.toContentValues();
        values.put("mid", BiliAccount.getInstance(context).getMid());
        result = database.replace("sticker", null, values);
        return result;
    }

    /**
     * Checks the row exists before deleting; like queryById it ignores mid, so any account's row
     * with that id is removed.
     */
    public void delete(long id) {
        if (database == null) {
            return;
        }
        EditCustomizeSticker customizeSticker = queryById(id);
        if (customizeSticker != null) {
            database.delete("sticker", "sticker_id = ?", new String[]{String.valueOf(id)});
        }
    }

    private static class StickerDbHelper extends SQLiteOpenHelper {
        public StickerDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
            createTable(database);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only version 1 is migrated; existing rows get NULL in both new columns, and a NULL
            // mid never matches the mid = ? filter in getAllStickers.
            if (oldVersion == 1) {
                db.execSQL("ALTER TABLE sticker ADD COLUMN mid INTEGER");
                db.execSQL("ALTER TABLE sticker ADD COLUMN template_id TEXT");
            }
        }

        public void createTable(SQLiteDatabase database) {
            // UNIQUE(sticker_id) is what makes replace in insert overwrite rather than add a
            // second row for the same sticker.
            database.execSQL("CREATE TABLE IF NOT EXISTS sticker (id INTEGER PRIMARY KEY AUTOINCREMENT,sticker_id INTEGER,rank INTEGER,file_path TEXT,uri TEXT,origin_file_path TEXT,mid INTEGER,template_id TEXT,UNIQUE(sticker_id));");
        }
    }
}
