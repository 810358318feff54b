/*
 * Reads and writes queued report events and a single sn value in the SQLite database from
 * ReportDatabaseHelper. Each event is stored as a blob encoded by EventProtoCodec, keyed by its
 * send time in _sn, with its realtime flag in _force_report so loads can take realtime rows first.
 * Each write call runs in one transaction, which is marked successful even when single rows fail,
 * so those failures show up only as a false return value. Exceptions are caught inside the
 * database methods and logged or reported, and callers get false, an empty list or 0 instead.
 */
package com.bilibili.lib.neuron.internal.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import app.player.ErrorReporter2;
import app.player.InternalMonitor;

import com.bilibili.base.BiliContext;
import com.bilibili.lib.neuron.internal.exception.NeuronException;
import com.bilibili.lib.neuron.internal.model.NeuronEvent;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.android.log.BLog;

final class SqliteEventStore {
    /**
     * Shared by all methods; the event methods never close the database, while saveSn and loadSn
     * close the handle they got.
     */
    private ReportDatabaseHelper helper;

    SqliteEventStore() {
        helper = new ReportDatabaseHelper(BiliContext.application());
    }

    public void reset() {

    }

    @WorkerThread
    public boolean insertEvents(List<NeuronEvent> events) {
        boolean successful = false;
        if (events != null && !events.isEmpty()) {
            SQLiteDatabase db = null;
            try {
                db = helper.getWritableDatabase();
                db.beginTransaction();
                successful = true;
                for (NeuronEvent event : events) {
                    ContentValues values = new ContentValues();
                    // The boolean flag is stored as 1 or 0, which is what queryByForce compares
                    // against.
                    values.put("_force_report", event.realtime);
                    // _sn is UNIQUE ON CONFLICT REPLACE, so inserting an event whose send time is
                    // already stored overwrites that row instead of failing.
                    values.put("_sn", event.getSendTime());
                    values.put("_data", EventProtoCodec.toBytes(event));
                    // insert returns -1 on failure; one failed row makes the result false, yet the
                    // loop goes on and the other rows are still committed.
                    long affectedRow = db.insert("neuron_report_data", null, values);
                    successful = successful && affectedRow > 0;
                }
                db.setTransactionSuccessful();
            } catch (IllegalStateException e) {
                BLog.e("neuron.db", e.getMessage());
                successful = false;
            } catch (SQLiteException e) {
                BLog.e("neuron.db", e.getMessage());
                successful = false;
            } catch (Exception e) {
                BLog.e("neuron.db", e.getMessage());
                InternalMonitor.getInstance().recordInternalError(new NeuronException(e.getMessage(), 2003, events.size()));
                successful = false;
            } finally {
                // db is null only if opening failed, so no transaction was begun; endTransaction
                // commits or rolls back depending on whether setTransactionSuccessful was reached.
                if (db != null) {
                    try {
                        db.endTransaction();
                    } catch (Exception e) {
                        ErrorReporter2.report(e);
                    }
                }
            }
        }
        return successful;
    }


    @NonNull
    @WorkerThread
    public ArrayList<NeuronEvent> loadEvents(int limit) {
        ArrayList<NeuronEvent> events = new ArrayList<>();
        if (limit <= 0) {
            return events;
        } else {
            try {
                SQLiteDatabase db;
                try {
                    // Falls back to a read-only handle when the database cannot be opened for
                    // writing, which is enough for queries.
                    db = helper.getWritableDatabase();
                } catch (SQLException e) {
                    //获取可写数据库失败时尝试只读数据库
                    db = helper.getReadableDatabase();
                }

                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables("neuron_report_data");


                // Realtime rows are taken first and non-realtime rows fill the remainder; with
                // limit 10 and 4 realtime rows, 6 non-realtime rows are asked for.
                events = queryByForce(queryBuilder, db, limit, 1);
                if (events.size() >= limit) {
                    // The copy trims to limit, since below Jelly Bean the query carries no LIMIT
                    // and can return more rows.
                    return new ArrayList<>(events.subList(0, limit));
                } else {
                    events.addAll(queryByForce(queryBuilder, db, limit - events.size(), 0));
                    return events;
                }
            } catch (IllegalStateException e) {
                // Any failure here discards rows already read and falls through to return an empty
                // list.
                BLog.e("neuron.db", e.getMessage());
            } catch (SQLiteException e) {
                BLog.e("neuron.db", e.getMessage());
            } catch (Exception e) {
                BLog.e("neuron.db", e.getMessage());
                InternalMonitor.getInstance().recordInternalError(new NeuronException(e.getMessage(), 2002));
            }
            //返回个实例，而不是null
            return new ArrayList<>();
        }
    }

    @WorkerThread
    private ArrayList<NeuronEvent> queryByForce(SQLiteQueryBuilder builder, SQLiteDatabase db, int limit, int force) {
        ArrayList<NeuronEvent> items = new ArrayList<>();
        Cursor c = null;
        try {

            // The nine-argument overload with a CancellationSignal needs API 16; the older call
            // omits the limit, so every matching row is loaded.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // No ORDER BY is given, so which rows fill the limit is left to SQLite.
                c = builder.query(db, null, "_force_report = ?", new String[]{String.valueOf(force)}, null, null, null, String.valueOf(limit), null);
            } else {
                c = builder.query(db, null, "_force_report = ?", new String[]{String.valueOf(force)}, null, null, null);
            }
            if (c != null && c.moveToFirst()) {
                int eventColumn = c.getColumnIndex("_data");
                do {
                    // A decode exception lands in the generic catch and empties the whole result,
                    // not just the bad row.
                    items.add(EventProtoCodec.parseEvent(c.getBlob(eventColumn)));
                } while (c.moveToNext());
            }
        } catch (IllegalStateException e) {
            BLog.e("neuron.db", e.getMessage());
            items = new ArrayList<>();
        } catch (SQLiteException e) {
            BLog.e("neuron.db", e.getMessage());
            items = new ArrayList<>();
        } catch (Exception e) {
            BLog.e("neuron.db", e.getMessage());
            InternalMonitor.getInstance().recordInternalError(new NeuronException(e.getMessage(), 2002));
            items = new ArrayList<>();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return items;
    }

    @WorkerThread
    public boolean updateEvents(List<NeuronEvent> events) {
        boolean successful = false;
        if (events != null && !events.isEmpty()) {
            SQLiteDatabase db = null;
            try {
                db = helper.getWritableDatabase();
                db.beginTransaction();
                successful = true;
                for (NeuronEvent event : events) {
                    ContentValues values = new ContentValues();
                    values.put("_force_report", event.realtime);
                    values.put("_sn", event.getSendTime());
                    values.put("_data", EventProtoCodec.toBytes(event));
                    // Rows are matched by _sn; update returns 0 when no stored row has that send
                    // time, which makes the result false without stopping the other updates.
                    long affectedRow = db.update("neuron_report_data", values, "_sn = ?", new String[]{String.valueOf(event.getSendTime())});
                    successful = successful && affectedRow > 0;
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                ErrorReporter2.report(e);
                successful = false;
            } finally {
                if (db != null) {
                    try {
                        db.endTransaction();
                    } catch (Exception e) {
                        ErrorReporter2.report(e);
                    }
                }
            }
        }
        return successful;
    }

    @WorkerThread
    public boolean deleteEvents(List<NeuronEvent> events) {
        boolean successful = false;
        if (events != null && !events.isEmpty()) {
            SQLiteDatabase db = null;
            successful = true;
            try {
                db = helper.getWritableDatabase();
                db.beginTransaction();
                for (NeuronEvent event : events) {
                    // A send time with no stored row deletes nothing and turns the result false,
                    // but the remaining deletes still go ahead.
                    long affectedRow = db.delete("neuron_report_data", "_sn = ?", new String[]{String.valueOf(event.getSendTime())});
                    successful = successful && affectedRow > 0;
                }
                db.setTransactionSuccessful();
                // Returning inside try still runs finally, where endTransaction commits the
                // deletes.
                return successful;
            } catch (IllegalStateException e) {
                BLog.e("neuron.db", e.getMessage());
                successful = false;
            } catch (SQLiteException e) {
                BLog.e("neuron.db", e.getMessage());
                successful = false;
            } catch (Exception e) {
                InternalMonitor.getInstance().recordInternalError(new NeuronException(e.getMessage(), 2004, events.size()));
                BLog.e("neuron.db", e.getMessage());
                successful = false;
            } finally {
                if (db != null) {
                    try {
                        db.endTransaction();
                    } catch (Exception e) {
                        ErrorReporter2.report(e);
                    }
                }
            }
        }
        return successful;
    }

    public boolean saveSn(long sn) {
        SQLiteDatabase db = null;
        boolean successful = false;
        try {
            db = helper.getWritableDatabase();
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("_key", "sn");
            values.put("_value", String.valueOf(sn));
            // _key is UNIQUE and replace removes a clashing row first, so neuron_common keeps one
            // sn row that each call overwrites.
            long affectedRow = db.replace("neuron_common", null, values);
            successful = affectedRow > 0;
            db.setTransactionSuccessful();
        } catch (IllegalStateException e) {
            BLog.e("neuron.db", e.getMessage());
        } catch (SQLiteException e) {
            BLog.e("neuron.db", e.getMessage());
        } catch (Exception e) {
            BLog.e("neuron.db", e.getMessage());
            InternalMonitor.getInstance().recordInternalError(new NeuronException(e.getMessage(), 2003, 1));
        } finally {
            if (db != null) {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    ErrorReporter2.report(e);
                }
            }
            // Unlike the event methods, the handle is closed after every call.
            ReportDatabaseHelper.closeDatabase(db);
        }
        return successful;
    }

    public long loadSn() {
        SQLiteDatabase db = null;
        Cursor c = null;
        // 0 is returned when no sn has been saved, and also on any error.
        long sn = 0;

        try {
            try {
                db = helper.getWritableDatabase();
            } catch (SQLException e) {
                db = helper.getReadableDatabase();
            }

            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("neuron_common");
            c = queryBuilder.query(db, new String[]{"_value"}, "_key = ?", new String[]{"sn"}, null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    // A stored value that is not a number throws NumberFormatException, which is
                    // recorded with code 2002 and leaves sn at 0.
                    sn = Long.parseLong(c.getString(c.getColumnIndex("_value")));
                }
            }
        } catch (IllegalStateException e) {
            BLog.e("neuron.db", e.getMessage());
        } catch (SQLiteException e) {
            BLog.e("neuron.db", e.getMessage());
        } catch (Exception e) {
            BLog.e("neuron.db", e.getMessage());
            InternalMonitor.getInstance().recordInternalError(new NeuronException(e.getMessage(), 2002));
        } finally {
            ReportDatabaseHelper.closeQuietly(c);
            ReportDatabaseHelper.closeDatabase(db);
        }
        return sn;
    }
}
