/*
 * Persists upload task records in SQLite, with one table per upload type (task, taskone to
 * taskfour) plus a setting table. A synchronized singleton opens the database once through
 * SqlHelper, which creates or upgrades the schema. If opening fails, the static database field
 * stays null and every accessor returns its empty value (-1, false, null) or does nothing.
 * saveTask picks the table from the runtime subclass of TaskInfo and upserts by task_id, while
 * getTaskById picks it from a numeric upload type and rebuilds the matching subclass.
 * getTaskByPath reads only the plain task table and filters by current file length, and deleteTask
 * clears a task id from all five task tables.
 */
package app.player;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.bilibili.upper.videoup.model.TaskInfo;
import com.bilibili.upper.videoup.model.TaskInfoFour;
import com.bilibili.upper.videoup.model.TaskInfoOne;
import com.bilibili.upper.videoup.model.TaskInfoThree;
import com.bilibili.upper.videoup.model.TaskInfoTwo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadTaskDb {

    /**
     * Created lazily under the class lock in getInstance, so at most one instance exists per
     * process.
     */
    private volatile static UploadTaskDb instance;
    /**
     * Assigned only in the constructor, and only while still null; because getInstance keeps the
     * first instance, a failed open is not attempted again by later getInstance calls.
     */
    private static volatile SQLiteDatabase database;

    /**
     * Only the first caller's context is used; contexts passed on later calls are ignored.
     */
    public static synchronized UploadTaskDb getInstance(Context context) {
        if (instance == null) {
            instance = new UploadTaskDb(context);
        }
        return instance;
    }


    private String tag = "PersistentHelper";

    private UploadTaskDb(Context context) {
        // Version 3 is the schema onCreate builds; an existing file with a lower version is passed
        // to onUpgrade with its old version number.
        SqlHelper helper = new SqlHelper(context.getApplicationContext(), "bilibili_upload", null, 3);
        if (database == null) {
            // A SQLiteException is logged and swallowed, leaving database null.
            try {
                database = helper.getWritableDatabase();
            } catch (SQLiteException w) {
                UploadLog.logError(tag,"----getWritableDatabase--"+ Log.getStackTraceString(w));
            }
        }
    }

    /**
     * SQLiteOpenHelper calls onCreate for a new file and onUpgrade when the stored version is
     * below 3, both from getWritableDatabase.
     */
    private static class SqlHelper extends SQLiteOpenHelper {

        SqlHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // A fresh install gets the full version-3 schema here, so no upgrade step runs for it.
            // UNIQUE(task_id) in each task table is what lets the replace calls in saveTask
            // overwrite an existing row with the same task_id. The plain task table has no params
            // column.
            db.execSQL("CREATE TABLE task (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "task_id INTEGER," +
                    "created_at INTEGER," +
                    "end_time INTEGER," +
                    "file_path TEXT," +
                    "current_step INTEGER," +
                    "content1 TEXT," +
                    "content2 TEXT," +
                    "free_data INTEGER," +
                    "result TEXT," +
                    "UNIQUE(task_id)" +
                    ");");

            db.execSQL("CREATE TABLE taskone (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "task_id INTEGER," +
                    "created_at INTEGER," +
                    "end_time INTEGER," +
                    "file_path TEXT," +
                    "current_step INTEGER," +
                    "file_name TEXT," +
                    "content1 TEXT," +
                    "content2 TEXT," +
                    "free_data INTEGER," +
                    "result TEXT," +
                    "params TEXT," +
                    "UNIQUE(task_id)" +
                    ");");

            db.execSQL("CREATE TABLE tasktwo (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "task_id INTEGER," +
                    "created_at INTEGER," +
                    "end_time INTEGER," +
                    "file_path TEXT," +
                    "current_step INTEGER," +
                    "upos_uri TEXT," +
                    "endpoint TEXT," +
                    "biz_id TEXT," +
                    "auth TEXT," +
                    "content1 TEXT," +
                    "content2 TEXT," +
                    "free_data INTEGER," +
                    "result TEXT," +
                    "params TEXT," +
                    "UNIQUE(task_id)" +
                    ");");

            // offset is quoted because OFFSET is an SQL keyword; the resulting column is named
            // offset, the key used by saveTask and getTaskById.
            db.execSQL("CREATE TABLE taskthree (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "task_id INTEGER," +
                    "created_at INTEGER," +
                    "end_time INTEGER," +
                    "file_path TEXT," +
                    "current_step INTEGER," +
                    "upload_id TEXT," +
                    "end_point TEXT," +
                    "biz_id TEXT," +
                    "part_number TEXT," +
                    "'offset' INTEGER," +
                    "url TEXT," +
                    "auth TEXT," +
                    "content1 TEXT," +
                    "content2 TEXT," +
                    "free_data INTEGER," +
                    "result TEXT," +
                    "params TEXT," +
                    "UNIQUE(task_id)" +
                    ");");

            db.execSQL("CREATE TABLE taskfour (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "task_id INTEGER," +
                    "created_at INTEGER," +
                    "end_time INTEGER," +
                    "file_path TEXT," +
                    "current_step INTEGER," +
                    "url TEXT," +
                    "upload_id TEXT," +
                    "biz_id TEXT," +
                    "auth TEXT," +
                    "content1 TEXT," +
                    "content2 TEXT," +
                    "free_data INTEGER," +
                    "result TEXT," +
                    "params TEXT," +
                    "UNIQUE(task_id)" +
                    ");");

            // The uat column is read by isUat; nothing in this class writes to this table.
            db.execSQL("CREATE TABLE setting (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "setting_id INTEGER," +
                    "uat INTEGER," +
                    "content1 TEXT," +
                    "content2 TEXT," +
                    "UNIQUE(setting_id)" +
                    ");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only oldVersion selects the step. Coming from 1 adds free_data, result and params;
            // coming from 2 adds params.
            switch (oldVersion) {
                // From version 1 both steps run in this order; ALTER TABLE ADD COLUMN fails on an
                // existing column, so each step must run only against a schema that lacks its
                // columns.
                case 1:
                    addV1Columns(db);
                    addParamsColumn(db);
                    break;
                case 2:
                    addParamsColumn(db);
                    break;
                // Any other old version gets no schema change.
                default:

                    break;
            }
        }

        /**
         * Adds free_data and result to all five task tables, the columns the version-1 schema
         * lacked.
         */
        private void addV1Columns(SQLiteDatabase db) {
            db.execSQL("ALTER TABLE task ADD COLUMN free_data INTEGER ");
            db.execSQL("ALTER TABLE task ADD COLUMN result TEXT");

            db.execSQL("ALTER TABLE taskone ADD COLUMN free_data INTEGER");
            db.execSQL("ALTER TABLE taskone ADD COLUMN result TEXT");

            db.execSQL("ALTER TABLE tasktwo ADD COLUMN result TEXT");
            db.execSQL("ALTER TABLE tasktwo ADD COLUMN free_data INTEGER");

            db.execSQL("ALTER TABLE taskthree ADD COLUMN free_data INTEGER");
            db.execSQL("ALTER TABLE taskthree ADD COLUMN result TEXT");

            db.execSQL("ALTER TABLE taskfour ADD COLUMN free_data INTEGER");
            db.execSQL("ALTER TABLE taskfour ADD COLUMN result TEXT");
        }

        /**
         * params goes on the four typed tables only, matching onCreate where the plain task table
         * has none.
         */
        private void addParamsColumn(SQLiteDatabase db) {
            db.execSQL("ALTER TABLE taskone ADD COLUMN params TEXT");
            db.execSQL("ALTER TABLE tasktwo ADD COLUMN params TEXT");
            db.execSQL("ALTER TABLE taskthree ADD COLUMN params TEXT");
            db.execSQL("ALTER TABLE taskfour ADD COLUMN params TEXT");
        }
    }

    /**
     * Returns the row id from SQLiteDatabase.replace, which is -1 on failure, or -1 without
     * writing when the database never opened.
     */
    public long saveTask(TaskInfo taskInfo) {
        if (database == null) return -1L;
        ContentValues cv = new ContentValues();
        // With a null taskInfo no column is set and every instanceof test fails, so control
        // reaches the final branch with an empty value set.
        if (taskInfo != null) {
            cv.put("task_id", taskInfo.taskId);
            cv.put("created_at", taskInfo.createdAt);
            cv.put("end_time", taskInfo.endTime);
            cv.put("file_path", taskInfo.filePath);
            cv.put("current_step", taskInfo.currentTaskStep);
            // fileSize and taskStatus are stored in the generic content1 and content2 columns;
            // getTaskByPath later compares content1 with the file's length.
            cv.put("content1", taskInfo.fileSize);
            cv.put("content2", taskInfo.taskStatus);
            cv.put("free_data", taskInfo.freeData);
            cv.put("result", taskInfo.result);
        }
        // The runtime subclass selects the table, and any other TaskInfo lands in task. SQLite
        // REPLACE deletes a row with a clashing task_id and inserts a new one, so the
        // autoincrement id changes and columns not in cv revert to their defaults.
        if (taskInfo instanceof TaskInfoOne) {
            TaskInfoOne one = (TaskInfoOne) taskInfo;
            cv.put("params", one.params);
            return database.replace("taskone", null, cv);
        } else if (taskInfo instanceof TaskInfoTwo) {
            TaskInfoTwo two = (TaskInfoTwo) taskInfo;
            cv.put("upos_uri", two.upos_uri);
            cv.put("endpoint", two.endpoint);
            cv.put("biz_id", two.bizid);
            cv.put("auth", two.auth);
            cv.put("params", two.params);
            return database.replace("tasktwo", null, cv);
        } else if (taskInfo instanceof TaskInfoThree) {
            TaskInfoThree three = (TaskInfoThree) taskInfo;
            cv.put("upload_id", three.uploadId);
            cv.put("end_point", three.endpoint);
            cv.put("part_number", three.partNumber);
            cv.put("biz_id", three.bizid);
            cv.put("offset", three.offset);
            cv.put("url", three.url);
            cv.put("auth", three.auth);
            cv.put("params", three.params);
            return database.replace("taskthree", null, cv);
        } else if (taskInfo instanceof TaskInfoFour) {
            TaskInfoFour four = (TaskInfoFour) taskInfo;
            cv.put("url", four.url);
            cv.put("upload_id", four.uploadId);
            cv.put("biz_id", four.bizid);
            cv.put("auth", four.auth);
            cv.put("params", four.params);
            return database.replace("taskfour", null, cv);
        } else {
            return database.replace("task", null, cv);
        }
    }

    /**
     * Reads only the first row of setting and returns true just when its uat equals 2. An empty
     * table, a missing database or a query exception all give false; a NULL uat reads as 0 through
     * getInt, also false.
     */
    public boolean isUat() {
        boolean val = false;
        if (database != null) {
            try (Cursor cursor = database.query("setting", null, null, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    // Moving by zero rows leaves the cursor on the first row.
                    cursor.move(0);
                    int vv = cursor.getInt(cursor.getColumnIndex("uat"));
                    cursor.close();
                    val = vv == 2;
                } else {
                    cursor.close();
                }
            } catch (Exception e) {
                UploadLog.logError(tag,"---isUAT---"+ Log.getStackTraceString(e));
            }
        }
        return val;
    }

    /**
     * uploadType 1 to 4 selects taskone to taskfour, and 5 or any other value falls back to task.
     * For example, type 3 with id 42 queries taskthree for task_id 42 and returns a TaskInfoThree.
     * A null result means no database, no row or a read failure, and callers cannot tell these
     * apart.
     */
    public TaskInfo getTaskById(long taskId, int uploadType) {
        TaskInfo taskInfo = null;
        if (database == null) return taskInfo;
        try {
            String table = "task";
            switch (uploadType) {
                case 1:
                    table = "taskone";
                    break;
                case 2:
                    table = "tasktwo";
                    break;
                case 3:
                    table = "taskthree";
                    break;
                case 4:
                    table = "taskfour";
                    break;
                case 5:
                    table = "task";
                    break;
            }
            // The limit of one row agrees with UNIQUE(task_id), which allows at most one match per
            // table.
            try (Cursor cursor = database.query(table, null, "task_id = ?", new String[]{String.valueOf(taskId)}, null, null, null, "1")) {
                if (cursor != null && cursor.moveToFirst()) {
                    // The base TaskInfo survives only when uploadType is not 1 to 4, including 5
                    // and any unmapped type that read the task table.
                    taskInfo = new TaskInfo();
                    cursor.move(0);
                    switch (uploadType) {
                        case 1:
                            taskInfo = new TaskInfoOne();
                            ((TaskInfoOne) taskInfo).params = cursor.getString(cursor.getColumnIndex("params"));
                            break;
                        case 2:
                            taskInfo = new TaskInfoTwo();
                            ((TaskInfoTwo) taskInfo).upos_uri = cursor.getString(cursor.getColumnIndex("upos_uri"));
                            ((TaskInfoTwo) taskInfo).endpoint = cursor.getString(cursor.getColumnIndex("endpoint"));
                            ((TaskInfoTwo) taskInfo).bizid = cursor.getString(cursor.getColumnIndex("biz_id"));
                            ((TaskInfoTwo) taskInfo).auth = cursor.getString(cursor.getColumnIndex("auth"));
                            ((TaskInfoTwo) taskInfo).params = cursor.getString(cursor.getColumnIndex("params"));
                            break;
                        case 3:
                            taskInfo = new TaskInfoThree();
                            ((TaskInfoThree) taskInfo).uploadId = cursor.getString(cursor.getColumnIndex("upload_id"));
                            ((TaskInfoThree) taskInfo).endpoint = cursor.getString(cursor.getColumnIndex("end_point"));
                            ((TaskInfoThree) taskInfo).bizid = cursor.getString(cursor.getColumnIndex("biz_id"));
                            ((TaskInfoThree) taskInfo).partNumber = cursor.getString(cursor.getColumnIndex("part_number"));
                            ((TaskInfoThree) taskInfo).offset = cursor.getLong(cursor.getColumnIndex("offset"));
                            ((TaskInfoThree) taskInfo).url = cursor.getString(cursor.getColumnIndex("url"));
                            ((TaskInfoThree) taskInfo).auth = cursor.getString(cursor.getColumnIndex("auth"));
                            ((TaskInfoThree) taskInfo).params = cursor.getString(cursor.getColumnIndex("params"));
                            break;
                        case 4:
                            taskInfo = new TaskInfoFour();
                            ((TaskInfoFour) taskInfo).url = cursor.getString(cursor.getColumnIndex("url"));
                            ((TaskInfoFour) taskInfo).uploadId = cursor.getString(cursor.getColumnIndex("upload_id"));
                            ((TaskInfoFour) taskInfo).bizid = cursor.getString(cursor.getColumnIndex("biz_id"));
                            ((TaskInfoFour) taskInfo).auth = cursor.getString(cursor.getColumnIndex("auth"));
                            ((TaskInfoFour) taskInfo).params = cursor.getString(cursor.getColumnIndex("params"));
                            break;
                        case 5:
                            break;
                    }
                    // The common columns are read after the subclass is chosen, so they fill
                    // whichever object the switch produced.
                    taskInfo.taskId = cursor.getLong(cursor.getColumnIndex("task_id"));
                    taskInfo.createdAt = cursor.getLong(cursor.getColumnIndex("created_at"));
                    taskInfo.endTime = cursor.getLong(cursor.getColumnIndex("end_time"));
                    taskInfo.filePath = cursor.getString(cursor.getColumnIndex("file_path"));
                    taskInfo.currentTaskStep = cursor.getInt(cursor.getColumnIndex("current_step"));
                    taskInfo.fileSize = cursor.getString(cursor.getColumnIndex("content1"));
                    taskInfo.taskStatus = cursor.getString(cursor.getColumnIndex("content2"));
                    taskInfo.result = cursor.getString(cursor.getColumnIndex("result"));
                    taskInfo.freeData = cursor.getInt(cursor.getColumnIndex("free_data"));
                    cursor.close();
                } else {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            UploadLog.logError(tag,"---getTaskById---"+ Log.getStackTraceString(e));
            // Any exception while reading is logged and turned into a null result, discarding a
            // partly filled object.
            taskInfo = null;
        }
        return taskInfo;
    }

    /**
     * Returns null for a missing database, a null path, no rows with that exact file_path, or a
     * read failure. It returns an empty list when rows exist but none match the current size. For
     * example, a 1048576-byte file keeps rows whose content1 is "1048576" and drops one holding
     * "1048000".
     */
    public List<TaskInfo> getTaskByPath(String filePath) {
        List<TaskInfo> taskInfo = null;
        if (database == null || filePath == null) return taskInfo;
        try (Cursor cursor = database.query("task", null, "file_path = ?", new String[]{filePath}, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                taskInfo = new ArrayList<>();
                cursor.move(0);
                TaskInfo info;
                String localSize = "";
                try {
                    // The length is read once for all rows; File.length gives 0 for a missing
                    // file, so only rows storing "0" would then be kept.
                    File file = new File(filePath);
                    localSize = file.length() + "";
                } catch (Exception e) {
                    UploadLog.logError(tag,"---fileSize---"+ Log.getStackTraceString(e));
                }
                do {
                    info = new TaskInfo();
                    info.taskId = cursor.getLong(cursor.getColumnIndex("task_id"));
                    info.createdAt = cursor.getLong(cursor.getColumnIndex("created_at"));
                    info.endTime = cursor.getLong(cursor.getColumnIndex("end_time"));
                    info.filePath = cursor.getString(cursor.getColumnIndex("file_path"));
                    info.currentTaskStep = cursor.getInt(cursor.getColumnIndex("current_step"));
                    info.fileSize = cursor.getString(cursor.getColumnIndex("content1"));
                    info.taskStatus = cursor.getString(cursor.getColumnIndex("content2"));
                    info.result = cursor.getString(cursor.getColumnIndex("result"));
                    info.freeData = cursor.getInt(cursor.getColumnIndex("free_data"));
                    // The comparison is on strings, so the stored size must be the exact decimal
                    // text with no padding or unit.
                    if (localSize.equals(info.fileSize)) taskInfo.add(info);
                } while (cursor.moveToNext());
                cursor.close();
            } else {
                cursor.close();
            }
        } catch (Exception e) {
            UploadLog.logError(tag,"---getTaskByPath---"+ Log.getStackTraceString(e));
            taskInfo = null;
        }
        return taskInfo;
    }

    /**
     * Deletes from all five task tables because the caller supplies no upload type. Each delete
     * runs on its own outside a transaction, and the number of removed rows is not reported.
     */
    public void deleteTask(long taskId) {
        if (database != null) {
            database.delete("task", "task_id=?", new String[]{taskId + ""});
            database.delete("taskone", "task_id=?", new String[]{taskId + ""});
            database.delete("tasktwo", "task_id=?", new String[]{taskId + ""});
            database.delete("taskthree", "task_id=?", new String[]{taskId + ""});
            database.delete("taskfour", "task_id=?", new String[]{taskId + ""});
        }
    }

    /**
     * Only the plain task table is checked, so a task stored solely in taskone to taskfour reports
     * false, as does any read failure.
     */
    public boolean hasTask(long taskId) {
        // type 5 looks the task up in the plain "task" table
        TaskInfo info = getTaskById(taskId, 5);
        return info != null;
    }
}
