/*
 * Stores drafts in a local SQLite table through one process-wide instance. The constructor opens
 * the database once and keeps it in a static field. If opening fails the field stays null, and
 * every method then returns early with -1, null, false or no action. saveDraft writes a DraftBean
 * with its video JSON compressed, and each reader maps a row back with that JSON decompressed.
 * Deleting a draft also removes its files through DraftResourceHelper and, in deleteDraft, its
 * upload task.
 */
package com.bilibili.upper.draft;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.WorkerThread;
import android.util.Log;

import app.player.DraftResourceHelper;
import app.player.UploadTaskDb;

import com.bilibili.lib.account.BiliAccount;
import com.bilibili.studio.videoeditor.editor.editdata.EditDataConverter;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.android.log.BLog;

public class DraftStore {
    private final Context context;
    private String logTag = "DraftDBHelper";
    /**
     * Static so all users share one connection; it is opened only while still null.
     */
    private static volatile SQLiteDatabase database;
    private static volatile DraftStore instance;

    /**
     * Synchronized so two first callers cannot build two instances. The context of the first call
     * decides; later contexts are ignored.
     */
    public static synchronized DraftStore getInstance(Context context) {
        if (instance == null) {
            instance = new DraftStore(context);
        }
        return instance;
    }

    private DraftStore(Context context) {
        // The application context is kept so the singleton does not hold a shorter-lived context.
        this.context = context.getApplicationContext();
        // The table is built by DraftDbOpenHelper.onCreate when the database is first created.
        SQLiteOpenHelper dbHelper = new DraftDbOpenHelper(this.context, "bilibili_draft", null, 1);
        if (database == null) {
            try {
                database = dbHelper.getWritableDatabase();
            } catch (SQLiteException e) {
                BLog.e(logTag, "---DraftDBHelper---" + Log.getStackTraceString(e));
            }
        }
    }

    @WorkerThread
    public long saveDraft(DraftBean bean) {
        if (database == null) return -1;
        ContentValues values = new ContentValues();
        values.put("draft_id", bean.draftId);
        values.put("upload_id", bean.uploadId);
        values.put("mid", bean.mid);
        values.put("file_path", bean.filePath);
        values.put("json", bean.json);
        values.put("result_file", bean.resultFile);
        values.put("time", bean.time);
        values.put("content1", bean.current);
        String str = EditDataConverter.compress(bean.videoJson);
        BLog.e(logTag, "update origin: " + bean.videoJson.length() + " compressed: " + str.length());
        values.put("content2", str);

        return database.replace("draft", null, values);
    }

    public DraftBean getDraftById(long draftId) {
        if (database == null) return null;

        DraftBean res = null;
        // The last argument limits the result to one row.
        Cursor cursor = database.query("draft", null,
                "draft_id = ?", new String[]{String.valueOf(draftId)},
                null, null, null, "1");
        if (cursor != null && cursor.moveToFirst()) {
            res = new DraftBean();
            cursor.move(0);
            res.draftId = cursor.getLong(cursor.getColumnIndex("draft_id"));
            res.uploadId = cursor.getLong(cursor.getColumnIndex("upload_id"));
            res.mid = cursor.getLong(cursor.getColumnIndex("mid"));
            res.filePath = cursor.getString(cursor.getColumnIndex("file_path"));
            res.time = cursor.getLong(cursor.getColumnIndex("time"));
            res.json = cursor.getString(cursor.getColumnIndex("json"));
            res.resultFile = cursor.getString(cursor.getColumnIndex("result_file"));
            // Column names differ from field names: content1 holds the state and content2 the
            // compressed video JSON, restored by decompress.
            res.current = cursor.getString(cursor.getColumnIndex("content1"));
            res.videoJson = EditDataConverter
                    .decompress(cursor.getString(cursor.getColumnIndex("content2")));
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        return res;
    }

    /**
     * Same mapping as getDraftById but keyed by upload_id; if several rows share an upload id, the
     * unordered query takes whichever SQLite returns first.
     */
    public DraftBean getDraftByUploadId(long uploadId) {
        if (database == null) return null;

        DraftBean res = null;
        Cursor cursor = database.query("draft", null,
                "upload_id = ?", new String[]{String.valueOf(uploadId)},
                null, null, null, "1");
        if (cursor != null && cursor.moveToFirst()) {
            res = new DraftBean();
            cursor.move(0);
            res.draftId = cursor.getLong(cursor.getColumnIndex("draft_id"));
            res.uploadId = cursor.getLong(cursor.getColumnIndex("upload_id"));
            res.mid = cursor.getLong(cursor.getColumnIndex("mid"));
            res.filePath = cursor.getString(cursor.getColumnIndex("file_path"));
            res.time = cursor.getLong(cursor.getColumnIndex("time"));
            res.json = cursor.getString(cursor.getColumnIndex("json"));
            res.resultFile = cursor.getString(cursor.getColumnIndex("result_file"));
            res.current = cursor.getString(cursor.getColumnIndex("content1"));
            res.videoJson = EditDataConverter
                    .decompress(cursor.getString(cursor.getColumnIndex("content2")));
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        return res;
    }


    /**
     * Lists only the current account's drafts, newest first by time. Returns null rather than an
     * empty list when there are none, and also when any exception is thrown while reading.
     */
    public List<DraftBean> getAllDrafts() {
        if (database == null) return null;

        List<DraftBean> res = null;
        try {
            long mid = BiliAccount.getInstance(context).getMid();
            // try-with-resources closes the cursor on every path, including an exception inside
            // the loop.
            try (Cursor cursor = database.query("draft", null,
                    "mid = ?", new String[]{String.valueOf(mid)},
                    null, null, "time DESC")) {
                if (cursor != null && cursor.moveToFirst()) {
                    if (cursor.move(0)) {
                        res = new ArrayList<>();

                        do {
                            DraftBean bean = new DraftBean();
                            bean.draftId = cursor.getLong(cursor.getColumnIndex("draft_id"));
                            bean.uploadId = cursor.getLong(cursor.getColumnIndex("upload_id"));
                            bean.mid = cursor.getLong(cursor.getColumnIndex("mid"));
                            bean.filePath = cursor.getString(cursor.getColumnIndex("file_path"));
                            bean.time = cursor.getLong(cursor.getColumnIndex("time"));
                            bean.json = cursor.getString(cursor.getColumnIndex("json"));
                            bean.resultFile = cursor.getString(cursor.getColumnIndex("result_file"));
                            bean.current = cursor.getString(cursor.getColumnIndex("content1"));
                            bean.videoJson = EditDataConverter
                                    .decompress(cursor.getString(cursor.getColumnIndex("content2")));
                            res.add(bean);
                        } while (cursor.moveToNext());
                        cursor.close();
                    }
                } else if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            BLog.e(logTag, "---getAllDraft---" + Log.getStackTraceString(e));
            res = null;
        }
        return res;
    }


    /**
     * Returns quietly when the row does not exist. Otherwise the files are cleaned, the upload
     * task is removed by the stored upload id, and only then is the row deleted, since the first
     * two steps read data from it.
     */
    public void deleteDraft(long draftId) {
        if (database == null) return;

        DraftBean draft = getDraftById(draftId);
        if (draft == null) return;
        DraftResourceHelper.cleanupDraftFiles(draft, context.getApplicationContext());
        UploadTaskDb.getInstance(context).deleteTask(draft.uploadId);
        database.delete("draft", "draft_id=?", new String[]{draftId + ""});
    }

    /**
     * Like deleteDraft, but leaves the upload task in UploadTaskDb.
     */
    public void deleteDraftFiles(long draftId) {
        if (database == null) return;
        DraftBean draft = getInstance(context.getApplicationContext()).getDraftById(draftId);
        DraftResourceHelper.cleanupDraftFiles(draft, context.getApplicationContext());
        database.delete("draft", "draft_id=?", new String[]{draftId + ""});
    }

    public boolean hasUploadDraft(long uploadId) {
        return getDraftByUploadId(uploadId) != null;
    }

    /**
     * A logged-out user has no drafts by this check; otherwise the whole list is loaded just to
     * test that it is non-empty.
     */
    public boolean hasDrafts() {
        if (!BiliAccount.getInstance(context).isLoggedIn()) return false;
        List<DraftBean> drafts = getAllDrafts();
        return drafts != null && drafts.size() > 0;
    }


    private static class DraftDbOpenHelper extends SQLiteOpenHelper {
        DraftDbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            // Columns id, created_at, end_time, value1 and value2 are created here but not written
            // by saveDraft. UNIQUE(draft_id) is what makes saveDraft's replace work per draft.
            String sql = "CREATE TABLE draft (id INTEGER PRIMARY KEY AUTOINCREMENT,draft_id INTEGER,upload_id INTEGER,created_at INTEGER,end_time INTEGER,mid INTEGER,file_path TEXT,json TEXT,result_file TEXT,time INTEGER,value1 INTEGER,value2 INTEGER,content1 TEXT,content2 TEXT,UNIQUE(draft_id));";
            sqLiteDatabase.execSQL(sql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

        }

    }
}
