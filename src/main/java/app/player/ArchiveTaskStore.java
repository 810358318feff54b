/*
 * Persists upload archive tasks as rows of a local SQLite table and reads them back as
 * ArchiveTaskBean objects. One process-wide instance opens the database in its constructor, and
 * the methods then share that static handle. When opening failed, insert returns -1, the finders
 * return null and delete does nothing. insert writes a whole bean, and findByTaskId and
 * getUserTasks map rows back column by column. delete can first read the row's upload id so it can
 * drop the matching UploadTaskDb entry.
 */
package app.player;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.bilibili.lib.account.BiliAccount;
import com.bilibili.upper.archive.bean.ArchiveTaskBean;

import java.util.concurrent.CopyOnWriteArrayList;

public class ArchiveTaskStore {
    /**
     * Static, so the handle outlives any one instance; the constructor opens it only while it is
     * still null.
     */
    private static volatile SQLiteDatabase db;
    private static volatile ArchiveTaskStore instance;
    private final Context appContext;

    /**
     * A helper is built on every call, but getWritableDatabase runs only while db is null; it
     * calls onCreate when the database file does not exist yet.
     */
    private ArchiveTaskStore(Context context) {
        appContext = context.getApplicationContext();
        ArchiveDbHelper helper = new ArchiveDbHelper(context, "bilibili_archive", null, 1);
        if (db == null) {
            try {
                db = helper.getWritableDatabase();
            } catch (SQLiteException e) {
                // db stays null; every method checks for it
            }
        }
    }

    /**
     * Lazily creates the one instance under the class lock; later calls ignore their context
     * argument.
     */
    public synchronized static ArchiveTaskStore getInstance(Context context) {
        if (instance == null) {
            instance = new ArchiveTaskStore(context);
        }
        return instance;
    }

    /**
     * Acts as an upsert keyed by task_id. The table declares UNIQUE(task_id), so SQLite REPLACE
     * deletes any row with the same task_id and inserts the new one, which gets a fresh
     * autoincrement id. Returns -1 when the database is unavailable; otherwise it returns what
     * replace returns, which is the new row id or -1 on failure.
     */
    public long insert(ArchiveTaskBean task) {
        long result = db == null ? -1 : 0;
        if (db != null) {
            ContentValues value = new ContentValues();
            value.put("task_id", task.taskId);
            value.put("upload_id", task.uploadId);
            value.put("mid", task.mid);
            value.put("avid", task.avid);
            value.put("created_at", task.createdAt);
            value.put("end_time", task.endTime);
            value.put("file_path", task.filePath);
            value.put("current_step", task.currentTaskStep);
            value.put("json", task.json);
            value.put("task_status", task.taskStatus);
            value.put("result_file", task.resultFile);
            value.put("progress", task.progress);
            value.put("error_msg", task.errorMsg);
            // The bean fields jsonRules and type are stored in the spare columns content1 and
            // content2, and both readers take them back from the same columns.
            value.put("content1", task.jsonRules);
            value.put("content2", task.type);
            result = db.replace("archive_task", null, value);
        }

        return result;
    }

    /**
     * Returns the row for taskId as a bean. It returns null when the database is unavailable or no
     * row matches. The query asks for one row because task_id is unique.
     */
    public ArchiveTaskBean findByTaskId(long taskId) {
        ArchiveTaskBean task = null;
        if (db != null) {
            Cursor cursor = db.query("archive_task", null, "task_id = ?", new String[]{String.valueOf(taskId)}, null, null, null, "1");
            if (cursor != null && cursor.moveToFirst()) {
                task = new ArchiveTaskBean();
                cursor.move(0);
                task.taskId = cursor.getLong(cursor.getColumnIndex("task_id"));
                task.uploadId = cursor.getLong(cursor.getColumnIndex("upload_id"));
                task.mid = cursor.getLong(cursor.getColumnIndex("mid"));
                task.avid = cursor.getLong(cursor.getColumnIndex("avid"));
                task.createdAt = cursor.getLong(cursor.getColumnIndex("created_at"));
                task.endTime = cursor.getLong(cursor.getColumnIndex("end_time"));
                task.filePath = cursor.getString(cursor.getColumnIndex("file_path"));
                task.currentTaskStep = cursor.getInt(cursor.getColumnIndex("current_step"));
                task.json = cursor.getString(cursor.getColumnIndex("json"));
                task.taskStatus = cursor.getInt(cursor.getColumnIndex("task_status"));
                task.resultFile = cursor.getString(cursor.getColumnIndex("result_file"));
                task.progress = cursor.getInt(cursor.getColumnIndex("progress"));
                task.errorMsg = cursor.getString(cursor.getColumnIndex("error_msg"));
                task.jsonRules = cursor.getString(cursor.getColumnIndex("content1"));
                task.type = cursor.getString(cursor.getColumnIndex("content2"));
                cursor.close();
            } else {
                cursor.close();
            }
        }
        return task;
    }


    /**
     * Loads every stored task whose mid equals the logged-in account's mid, in whatever order
     * SQLite returns them. It returns null, not an empty list, when nobody is logged in, the
     * database is unavailable or the user has no rows.
     */
    CopyOnWriteArrayList<ArchiveTaskBean> getUserTasks() {
        CopyOnWriteArrayList<ArchiveTaskBean> tasks = null;
        if (BiliAccount.getInstance(appContext).isLoggedIn()) {
            long mid = BiliAccount.getInstance(appContext).getMid();
            if (db != null) {
                Cursor cursor = db.query("archive_task", null, "mid = ?", new String[]{String.valueOf(mid)}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    tasks = new CopyOnWriteArrayList<>();
                    // Uses do-while because moveToFirst already put the cursor on the first row.
                    // Each pass builds one bean and then advances until moveToNext returns false.
                    do {
                        ArchiveTaskBean task = new ArchiveTaskBean();
                        task.taskId = cursor.getLong(cursor.getColumnIndex("task_id"));
                        task.uploadId = cursor.getLong(cursor.getColumnIndex("upload_id"));
                        task.mid = cursor.getLong(cursor.getColumnIndex("mid"));
                        task.avid = cursor.getLong(cursor.getColumnIndex("avid"));
                        task.createdAt = cursor.getLong(cursor.getColumnIndex("created_at"));
                        task.endTime = cursor.getLong(cursor.getColumnIndex("end_time"));
                        task.filePath = cursor.getString(cursor.getColumnIndex("file_path"));
                        task.currentTaskStep = cursor.getInt(cursor.getColumnIndex("current_step"));
                        task.json = cursor.getString(cursor.getColumnIndex("json"));
                        task.taskStatus = cursor.getInt(cursor.getColumnIndex("task_status"));
                        task.resultFile = cursor.getString(cursor.getColumnIndex("result_file"));
                        task.progress = cursor.getInt(cursor.getColumnIndex("progress"));
                        task.errorMsg = cursor.getString(cursor.getColumnIndex("error_msg"));


                        task.jsonRules = cursor.getString(cursor.getColumnIndex("content1"));
                        task.type = cursor.getString(cursor.getColumnIndex("content2"));
                        tasks.add(task);
                    } while (cursor.moveToNext());
                    cursor.close();
                } else {
                    cursor.close();
                }
            }
        }
        return tasks;
    }

    /**
     * When cancelRelatedUpload is set, the linked upload is cancelled before the row is deleted.
     * That order is needed because the upload id is read from this row and is gone once the row is
     * removed.
     */
    void delete(long taskId, boolean cancelRelatedUpload) {
        if (db != null) {
            if (cancelRelatedUpload) {
                cancelUpload(taskId);
            }
            db.delete("archive_task", "task_id=?", new String[]{taskId + ""});
        }
    }

    /**
     * Reads the stored task and deletes its upload from UploadTaskDb only when uploadId is
     * nonzero; an uploadId of 0 is skipped.
     */
    private void cancelUpload(long taskId) {
        if (exists(taskId)) {
            ArchiveTaskBean task = findByTaskId(taskId);
            if (task.uploadId != 0) {
                UploadTaskDb.getInstance(appContext).deleteTask(task.uploadId);
            }
        }
    }

    /**
     * True only when findByTaskId returns a row, so it is also false whenever the database is
     * unavailable.
     */
    boolean exists(long taskId) {
        return findByTaskId(taskId) != null;
    }


    /**
     * onUpgrade is empty, so the schema stays exactly as onCreate built it for version 1.
     */
    private static class ArchiveDbHelper extends SQLiteOpenHelper {

        ArchiveDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // UNIQUE(task_id) is what turns insert's replace into an upsert. The id column is
            // never read back, and task_status has no declared type.
            db.execSQL("CREATE TABLE archive_task (id INTEGER PRIMARY KEY AUTOINCREMENT,task_id INTEGER,upload_id INTEGER,mid INTEGER,avid INTEGER," +
                    "created_at INTEGER,end_time INTEGER,file_path TEXT,current_step INTEGER,json TEXT,task_status,result_file TEXT," +
                    "error_msg TEXT,progress INTEGER,content1 TEXT,content2 TEXT,UNIQUE(task_id));");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
