/*
 * Keeps one SQLiteOpenHelper per database name and builds, on demand, a cache table per model
 * class with a unique key column and a content column. getInstance stores helpers in a static map.
 * createTable, replace2 and query3 fetch their helper back by dbName and lock on it, so these
 * calls on one database run one at a time. No table exists until createTable is called for a model
 * class.
 */
package com.bilibili.biligame.cache.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CacheDbHelper extends SQLiteOpenHelper {

    private static Map<String, CacheDbHelper> instances = new HashMap<>();
    private CacheDbUpgrader upgradeListener;
    private String dbName;
    private List<String> columns;

    private CacheDbHelper(Context context, String databaseName, int databaseVersion, List<String> columns) {
        // The helper keeps only the application context.
        super(context.getApplicationContext(), databaseName, null, databaseVersion);
        this.dbName = databaseName;

        this.columns = new ArrayList<>();
    }

    public static CacheDbHelper getInstance(Context context, String databaseName, int databaseVersion, List<String> columns) {
        // A second call with the same name returns the first helper; its version and columns
        // arguments are then ignored.
        CacheDbHelper dbThread = instances.get(databaseName);
        if (dbThread == null) {
            dbThread = new CacheDbHelper(context, databaseName, databaseVersion, columns);
        }
        instances.put(databaseName, dbThread);
        return dbThread;
    }

    /**
     * Creates nothing: tables come from createTable.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Do nothing
    }

    public void createTable(Object model) {
        CacheDbHelper dbHelper = instances.get(dbName);
        synchronized (dbHelper) {
            Class<?> table = model.getClass();
            if (!tableExists(table)) {
                SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
                StringBuilder stringBuilder = new StringBuilder();
                // The table name is the model's full class name with dots as underscores, e.g.
                // com.x.Model gives com_x_Model.
                stringBuilder.append("CREATE TABLE IF NOT EXISTS ").append(table.getName().replaceAll("\\.", "_")).append(" (");
                stringBuilder.append("_id Integer PRIMARY KEY AUTOINCREMENT,");
                stringBuilder.append("uniqueKey").append("  unique,");
                stringBuilder.append("content").append(",");
                // Drops the comma left after content.
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                stringBuilder.append(")");
                sqLiteDatabase.execSQL(stringBuilder.toString());
            }
        }
    }

    private boolean tableExists(Class<?> table) {
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        // Uses the same name mangling as createTable, so both agree on one table.
        Cursor cursor = sqLiteDatabase.query("sqlite_master", null, "type = 'table' and name = ?", new String[]{table.getName().replaceAll("\\.", "_")}, null, null, null);
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

    public void replace2(String table, ContentValues values) {
        CacheDbHelper dbHelper = instances.get(dbName);
        synchronized (dbHelper) {
            SQLiteDatabase sqlD = dbHelper.getWritableDatabase();
            // NOTE:replace操作需要先把记录删除，再插入
            sqlD.replace(table, null, values);
        }
    }

    public Cursor query3(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        CacheDbHelper dbHelper = instances.get(dbName);
        synchronized (dbHelper) {
            SQLiteDatabase sqlD = dbHelper.getReadableDatabase();
            // The Cursor outlives the lock and must be closed by the caller.
            return sqlD.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // With no upgrader set, a version bump changes nothing.
        if (upgradeListener != null) {
            upgradeListener.upgrade(db, oldVersion, newVersion);
        }
    }
}
