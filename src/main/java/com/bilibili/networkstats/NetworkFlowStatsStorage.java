/*
 * Keeps daily network-traffic records in the network_stats SQLite table: save writes one
 * NetworkFlowStats row, the queries read the newest row, all rows, or the accumulate value from
 * before today, and cleanExpired trims old rows. Each operation brackets its work with
 * openDatabase and closeDatabase in a finally block, sharing one database handle through an open
 * counter. Failures, including SQLite errors, are logged and turned into an early return, null or
 * -1 rather than thrown.
 */
package com.bilibili.networkstats;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import com.bilibili.commons.StringUtils;

import tv.danmaku.android.log.BLog;

class NetworkFlowStatsStorage {
    private NetworkStatsDbHelper dbHelper;
    @Nullable
    private SQLiteDatabase database;
    /**
     * Counts callers currently between openDatabase and closeDatabase; the handle is opened when
     * the count goes from 0 to 1 and closed when it falls back to 0.
     */
    private AtomicInteger openCount = new AtomicInteger();

    NetworkFlowStatsStorage(Context context) {
        dbHelper = new NetworkStatsDbHelper(context);
    }

    /**
     * Null stats are ignored. The method is synchronized, so two saves cannot overlap, though
     * queries may still run beside it.
     */
    public synchronized void save(@Nullable NetworkFlowStats stats) {
        if (stats == null) {
            return;
        }

        try {
            SQLiteDatabase database = openDatabase();
            if (database == null) {
                return;
            }

            ContentValues values = new ContentValues();
            values.put("date", stats.date);
            values.put("mobile", stats.mobileBytes);
            values.put("wifi", stats.wifiBytes);
            values.put("total", stats.totalBytes);
            values.put("accumulate", stats.accumulate);
            values.put("type", stats.type);
            // SQLite REPLACE inserts the row and, if it breaks a uniqueness constraint of the
            // table, removes the conflicting row first instead of failing.
            database.replace("network_stats", null, values);
        } catch (SQLiteException e) {
            BLog.e("NetworkFlowStatsStorage", "save network stats failed", e);
        } catch (Exception e) {
            BLog.e("NetworkFlowStatsStorage", "save network stats failed", e);
        } finally {
            // Runs on the early return above too, so the counter raised by openDatabase is lowered
            // again.
            closeDatabase();
        }
    }

    /**
     * Reads rows newest id first and returns the accumulate of the newest row not dated today,
     * looking back at most one row. Example: rows id 7 (yesterday, 500) and id 8 (today, 800) give
     * 500; a lone today row, an empty table or an unavailable database give -1.
     */
    private long queryAccumulateBeforeToday() {
        Cursor cursor = null;
        long accumulate = -1;

        try {
            SQLiteDatabase database = openDatabase();
            if (database == null) {
                return accumulate;
            }

            cursor = database.query(
                    "network_stats",
                    null,
                    null,
                    null,
                    null,
                    null,
                    "id desc"
            );
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    String date = cursor.getString(cursor.getColumnIndex("date"));
                    String today = DayDateFormatter.format(System.currentTimeMillis());
                    // Today's date comes from DayDateFormatter, so the stored date column must use
                    // the same format for today's row to be skipped.
                    if (StringUtils.equals(date, today)) {
                        // 如果上一条记录的日期是今天，则获取此记录的上一条记录
                        // 该条记录的 accumulate 值，就是记录开启时的累计流量
                        if (cursor.moveToNext()) {
                            accumulate = cursor.getLong(cursor.getColumnIndex("accumulate"));
                        }
                    } else {
                        // 否则，取得的就是记录开启时的累计流量
                        accumulate = cursor.getLong(cursor.getColumnIndex("accumulate"));
                    }
                }
            }
        } catch (SQLiteException e) {
            BLog.e("NetworkFlowStatsStorage", "query before accumulate stats failed", e);
        } catch (Exception e) {
            BLog.e("NetworkFlowStatsStorage", "query before accumulate stats failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return accumulate;
    }

    /**
     * Returns the row with the highest id, or null when the table is empty, the database is
     * unavailable or the query fails.
     */
    @Nullable
    public NetworkFlowStats queryLatest() {
        Cursor cursor = null;
        try {
            SQLiteDatabase database = openDatabase();
            if (database == null) {
                return null;
            }

            cursor = database.query(
                    "network_stats", // 表名
                    null,
                    null, // 选择子句
                    null, // 选择参数
                    null,
                    null,
                    "id desc"    // 排序比较字段
            );
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    return new NetworkFlowStats(
                            cursor.getString(cursor.getColumnIndex("date")),
                            cursor.getLong(cursor.getColumnIndex("wifi")),
                            cursor.getLong(cursor.getColumnIndex("mobile")),
                            cursor.getLong(cursor.getColumnIndex("total")),
                            cursor.getLong(cursor.getColumnIndex("accumulate")),
                            cursor.getString(cursor.getColumnIndex("type"))
                    );
                }
            }
        } catch (SQLiteException e) {
            BLog.e("NetworkFlowStatsStorage", "query someday network stats failed", e);
        } catch (Exception e) {
            BLog.e("NetworkFlowStatsStorage", "query someday network stats failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return null;
    }

    /**
     * Returns every row in the order SQLite yields them; an empty table, an unavailable database
     * or a failure gives null, not an empty list.
     */
    @Nullable
    public List<NetworkFlowStats> queryAll() {
        Cursor cursor = null;
        List<NetworkFlowStats> statsList = new ArrayList<>();
        try {
            SQLiteDatabase database = openDatabase();
            if (database == null) {
                return null;
            }

            cursor = database.query("network_stats", null, null, null, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    // A fresh cursor sits before the first row, so moveToNext reaches each row
                    // exactly once.
                    while (cursor.moveToNext()) {
                        statsList.add(new NetworkFlowStats(
                                cursor.getString(cursor.getColumnIndex("date")),
                                cursor.getLong(cursor.getColumnIndex("wifi")),
                                cursor.getLong(cursor.getColumnIndex("mobile")),
                                cursor.getLong(cursor.getColumnIndex("total")),
                                cursor.getLong(cursor.getColumnIndex("accumulate")),
                                cursor.getString(cursor.getColumnIndex("type"))
                        ));
                    }
                    return statsList;
                }
            }
        } catch (SQLiteException e) {
            BLog.e("NetworkFlowStatsStorage", "open network_stats database failed");
        } catch (Exception e) {
            BLog.e("NetworkFlowStatsStorage", "open network_stats database failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return null;
    }

    /**
     * Once the table holds more than 15 rows, deletes every row whose id is at most that of the
     * first row the unordered query returns. Example: with 16 rows whose first returned row has id
     * 3, only rows with id above 3 remain.
     */
    public void cleanExpired() {
        SQLiteDatabase database;
        Cursor cursor = null;
        try {
            database = openDatabase();
            if (database == null) {
                return;
            }

            cursor = database.query("network_stats", null, null, null, null, null, null);
            if (cursor == null) {
                return;
            }

            if (cursor.getCount() > 15 && cursor.moveToFirst()) {
                long id = cursor.getLong(cursor.getColumnIndex("id"));
                database.delete("network_stats", "id<=" + id, null);
            }
        } catch (SQLiteException e) {
            BLog.e("NetworkFlowStatsStorage", "clean expired data failed");
        } catch (Exception e) {
            BLog.e("NetworkFlowStatsStorage", "clean expired data failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }

    }

    /**
     * Package-facing entry point that simply delegates; -1 means no earlier accumulate was found.
     */
    public long queryAccumulate() {
        return queryAccumulateBeforeToday();
    }

    // Only the caller that raises the open count to 1 gets the database; others get null.
    @Nullable
    private synchronized SQLiteDatabase openDatabase() {
        if (dbHelper == null) {
            return null;
        }

        // Example: thread A gets the handle at count 1; thread B arrives at count 2, receives null
        // and returns, and its finally drops the count to 1, so only A's closeDatabase, reaching
        // 0, closes the handle.
        int count = openCount.incrementAndGet();
        if (count == 1) {
            // The handle is stored so closeDatabase can close it; getWritableDatabase opens it
            // again for the next first caller.
            database = dbHelper.getWritableDatabase();
            return database;
        }
        return null;
    }

    private synchronized void closeDatabase() {
        // Each call lowers the counter, including calls from callers that got null at a count
        // above 1, which keeps it balanced with openDatabase.
        if (openCount.decrementAndGet() == 0) {
            try {
                if (database != null) {
                    database.close();
                }
            } catch (Exception e) {
                BLog.e("NetworkFlowStatsStorage", "close database error", e);
            }
        }
    }

}
