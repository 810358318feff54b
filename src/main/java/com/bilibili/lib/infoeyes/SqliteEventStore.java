/*
 * Persists analytics events in SQLite and hands them back for upload, choosing the batch or
 * real-time table from each event's flag. saveEvents inserts events under fresh random names in
 * one transaction. takeCachedFiles reads up to 100 rows back as StoredEvent entries, and
 * StoredEvent.delete goes back through saveEvent to remove a row by the event's extra.
 * pendingCount tracks batch rows only: it starts from a table count, grows after each committed
 * insert and is zeroed by trimCache. Each method opens and closes the database itself and reports
 * failures through logDebug codes instead of throwing.
 */
package com.bilibili.lib.infoeyes;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.player.ErrorReporter2;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

final class SqliteEventStore implements EventCache {

    /**
     * Number of batch rows believed stored; deletes never lower it, and only trimCache resets it.
     */
    private int pendingCount;
    private EventDatabaseHelper dbHelper;

    SqliteEventStore(Context context) {
        this.dbHelper = new EventDatabaseHelper(context);
        // Seeds the counter from the batch table; countEvents returns 0 if the query fails.
        this.pendingCount = countEvents(false);
    }

    /**
     * Drops null events; when {@code realtime} is set, events that already carry an extra are dropped too.
     *
     * @return a non-null list;
     */
    private List<InfoEyesEvent> filterEvents(@NonNull List<InfoEyesEvent> events, boolean realtime) {
        List<InfoEyesEvent> filteredEvents = new ArrayList<>();
        for (InfoEyesEvent originEvent : events) {
            if (originEvent == null) {
                continue;
            }
            // The realtime argument only filters here; the target table is still picked per event
            // from isRealtime().
            if (realtime && !TextUtils.isEmpty(originEvent.getExtra())) {
                continue;
            }
            filteredEvents.add(originEvent);
        }
        return filteredEvents;
    }

    @Override
    public int saveEvents(@NonNull List<InfoEyesEvent> events, boolean realtime) {
        int count = 0;
        // An empty result, including an input of only nulls, returns 0 without touching the
        // database.
        List<InfoEyesEvent> eventList = filterEvents(events, realtime);
        if (eventList.isEmpty()) {
            return count;
        }
        SQLiteDatabase dbHandler;
        try {
            dbHandler = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            InfoEyesCore.getInstance().logDebug(2003, e.getMessage());
            return count;
        }
        // Both statements are compiled up front so one pass can route each event to either table.
        SQLiteStatement statement_data = null, statement_force = null;
        int added = 0, pendingAdded = 0;
        boolean success = false;
        try {
            dbHandler.beginTransaction();
            statement_data = dbHandler.compileStatement(EventDatabaseHelper.insertDataSql);
            statement_force = dbHandler.compileStatement(EventDatabaseHelper.insertForceDataSql);
            // One server timestamp is shared by every row of this call, and readEvent later tests
            // it for expiry.
            long timestamp = InfoEyesCore.getInstance().getServerTime();
            for (InfoEyesEvent event : eventList) {
                byte[] bytes = null;
                try {
                    bytes = event.toBytes();
                } catch (UnsupportedEncodingException e) {
                    ErrorReporter2.report(e);
                }
                // A failed serialization skips only that event, logged as 2008; the rest of the
                // batch still goes in.
                if (bytes == null) {
                    InfoEyesCore.getInstance().logDebug(2008, null);
                    continue;
                }
                SQLiteStatement statement = event.isRealtime() ? statement_force : statement_data;
                // Each row gets a new UUID as its name, so the REPLACE clause does not come into
                // play here; the version column stores event.getType(), which the factory later
                // reads as the decoder version.
                statement.bindString(1, randomId());
                statement.bindLong(2, timestamp);
                statement.bindBlob(3, bytes);
                statement.bindLong(4, event.getType());
                // executeInsert returns the new row id, or -1 on failure, so only real inserts are
                // counted, and pendingAdded counts batch-table rows only. Example: two batch
                // events and one real-time event give added 3 and pendingAdded 2.
                if (statement.executeInsert() >= 0) {
                    if (!event.isRealtime()) {
                        pendingAdded += 1;
                    }
                    added += 1;
                }
            }
            dbHandler.setTransactionSuccessful();
            success = true;
        } catch (IllegalStateException e) {
            DebugLog.logDebug("save event failed", e);
            InfoEyesCore.getInstance().logDebug(2003, e.getMessage());
        } catch (SQLiteFullException e) {
            DebugLog.logDebug("save event failed", e);
            InfoEyesCore.getInstance().logDebug(2005, e.getMessage());
        } catch (SQLiteException e) {
            DebugLog.logDebug("save events failed", e);
            InfoEyesCore.getInstance().logDebug(2003, e.getMessage());
        } finally {
            try {
                dbHandler.endTransaction();
                // Counts are published only after a committed transaction, so a failure anywhere
                // returns 0 and leaves pendingCount unchanged even if some inserts ran before the
                // rollback.
                if (success) {
                    count = added;
                    pendingCount += pendingAdded;
                }
            } catch (SQLiteFullException e) {
                DebugLog.logDebug("save event failed", e);
                InfoEyesCore.getInstance().logDebug(2005, e.getMessage());
            } catch (SQLiteException e) {
                DebugLog.logDebug("save events failed", e);
                InfoEyesCore.getInstance().logDebug(2003, e.getMessage());
            } catch (IllegalStateException e) {
                DebugLog.logDebug("save events failed", e);
                InfoEyesCore.getInstance().logDebug(2003, e.getMessage());
            }
            // Statements and the database are closed whether or not the save succeeded.
            EventDatabaseHelper.closeStatement(statement_force);
            EventDatabaseHelper.closeStatement(statement_data);
            EventDatabaseHelper.closeDatabase(dbHandler);
        }
        return count;
    }

    @Override
    public void saveEvent(@NonNull InfoEyesEvent event) {
        // Removes the stored row whose name equals the event's extra, from the table that matches
        // isRealtime(); an empty extra does nothing.
        String extra = event.getExtra();
        if (TextUtils.isEmpty(extra)) {
            return;
        }
        deleteEvent(dbHelper, event.isRealtime(), extra);
    }

    /**
     * Deletes, in one transaction, every row named by an event's extra, using the real-time or
     * batch delete statement for each event; null events and empty extras are skipped, and
     * pendingCount is not changed.
     */
    @Override
    public void saveAll(@NonNull List<InfoEyesEvent> events) {
        SQLiteDatabase dbHandler;
        try {
            dbHandler = dbHelper.getWritableDatabase();
        } catch (SQLException e) {
            InfoEyesCore.getInstance().logDebug(2004, e.getMessage());
            return;
        }
        SQLiteStatement statement_data = null, statement_force = null;
        try {
            dbHandler.beginTransaction();
            statement_data = dbHandler.compileStatement(EventDatabaseHelper.deleteDataSql);
            statement_force = dbHandler.compileStatement(EventDatabaseHelper.deleteForceDataSql);
            String _extra = null;
            for (InfoEyesEvent event : events) {
                if (event == null) {
                    continue;
                }
                _extra = event.getExtra();
                if (TextUtils.isEmpty(_extra)) {
                    continue;
                }
                SQLiteStatement statement = event.isRealtime() ? statement_force : statement_data;
                statement.bindString(1, _extra);
                statement.executeUpdateDelete();
            }
            // If any delete throws, this line is never reached and endTransaction rolls back every
            // delete of the call.
            dbHandler.setTransactionSuccessful();
        } catch (IllegalStateException e) {
            DebugLog.logDebug("delete events failed", e);
            InfoEyesCore.getInstance().logDebug(2004, e.getMessage());
        } catch (SQLException e) {
            DebugLog.logDebug("delete events failed", e);
            InfoEyesCore.getInstance().logDebug(2004, e.getMessage());
        } finally {
            try {
                dbHandler.endTransaction();
            } catch (SQLiteFullException e) {
                DebugLog.logDebug("delete events failed", e);
                InfoEyesCore.getInstance().logDebug(2005, e.getMessage());
            } catch (SQLiteException e) {
                DebugLog.logDebug("delete events failed", e);
                InfoEyesCore.getInstance().logDebug(2004, e.getMessage());
            } catch (IllegalStateException e) {
                DebugLog.logDebug("delete events failed", e);
                InfoEyesCore.getInstance().logDebug(2004, e.getMessage());
            }
            EventDatabaseHelper.closeStatement(statement_data);
            EventDatabaseHelper.closeStatement(statement_force);
            EventDatabaseHelper.closeDatabase(dbHandler);
        }
    }

    @Override
    public int getCacheSize() {
        return pendingCount;
    }

    @Override
    public void trimCache() {
        pendingCount = 0;
    }

    /**
     * Reads at most 100 rows of the chosen table, with no ORDER BY, and wraps each one as a
     * StoredEvent; the rows stay in the table until a StoredEvent is deleted. Returns null for an
     * empty table or on a query failure.
     */
    @Override
    @Nullable
    public CachedFile[] takeCachedFiles(boolean realtime) {
        final String TABLE_NAME = tableName(realtime);
        SQLiteDatabase dbHandler = null;
        Cursor cursor = null;
        final InfoEyesEvent.EventFactory factory = new DefaultEventFactory();
        String[] columns = {"name", "timestamp", "data", "version"};
        try {
            dbHandler = dbHelper.getReadableDatabase();
            String sql = SQLiteQueryBuilder.buildQueryString(false, TABLE_NAME, columns,
                    null, null, null, null, String.valueOf(100));
            cursor = dbHandler.rawQuery(sql, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    List<CachedFile> files = new ArrayList<>();
                    final int pos_name = cursor.getColumnIndex("name");
                    final int pos_timestamp = cursor.getColumnIndex("timestamp");
                    final int pos_data = cursor.getColumnIndex("data");
                    final int pos_version = cursor.getColumnIndex("version");
                    do {
                        long timestamp;
                        byte[] data;
                        int version;
                        InfoEyesEvent event;
                        String name;
                        try {
                            name = cursor.getString(pos_name);
                            timestamp = cursor.getLong(pos_timestamp);
                            data = cursor.getBlob(pos_data);
                            version = cursor.getInt(pos_version);
                        } catch (IllegalStateException e) {
                            addEntry(files, -1, null,
                                    new InfoEyesException(2002));
                            continue;
                        }
                        // A row with an empty name becomes an error 2001 entry, because the name
                        // is the key passed to the decoder.
                        if (TextUtils.isEmpty(name)) {
                            addEntry(files, -1, null,
                                    new InfoEyesException(2001));
                            continue;
                        }
                        // An unknown version gives a null event, which readEvent later rejects
                        // with 2007.
                        event = factory.create(version, data, name);
                        addEntry(files, timestamp, event, null);
                    } while (cursor.moveToNext());
                    return files.isEmpty() ? null : files.toArray(new CachedFile[files.size()]);
                }
            }
        } catch (IllegalStateException e) {
            DebugLog.logDebug("query event failed", e);
            InfoEyesCore.getInstance().logDebug(2002, e.getMessage());
        } catch (SQLException e) {
            DebugLog.logDebug("query " + realtime + " failed", e);
            InfoEyesCore.getInstance().logDebug(2002, e.getMessage());
        } finally {
            EventDatabaseHelper.closeCursor(cursor);
            EventDatabaseHelper.closeDatabase(dbHandler);
        }
        return null;
    }

    private void addEntry(@NonNull List<CachedFile> entryList, long timestamp,
                          @Nullable InfoEyesEvent event, @Nullable InfoEyesException error) {
        entryList.add(new StoredEvent(this, timestamp, event, error));
    }

    private static void deleteEvent(EventDatabaseHelper dbHelper,
                                    boolean realtime, String name) {
        // Opens the writable database for a single delete outside any transaction; failures are
        // logged as 2004 and swallowed.
        final String TABLE_NAME = tableName(realtime);
        SQLiteDatabase dbHandler = null;
        try {
            dbHandler = dbHelper.getWritableDatabase();
            dbHandler.delete(TABLE_NAME, "name=?", new String[]{name});
        } catch (IllegalStateException e) {
            DebugLog.logDebug("delete event failed", e);
            InfoEyesCore.getInstance().logDebug(2004, e.getMessage());
        } catch (SQLException e) {
            DebugLog.logDebug("delete event failed", e);
            InfoEyesCore.getInstance().logDebug(2004, e.getMessage());
        } finally {
            EventDatabaseHelper.closeDatabase(dbHandler);
        }
    }

    private int countEvents(boolean realtime) {
        final String TABLE_NAME = tableName(realtime);
        SQLiteDatabase dbHandler = null;
        SQLiteStatement statement = null;
        int count = 0;
        try {
            dbHandler = dbHelper.getReadableDatabase();
            // On failure count stays 0; an SQLException here is only written to DebugLog and is
            // not reported with a code.
            statement = dbHandler.compileStatement("SELECT COUNT(*) FROM " + TABLE_NAME);
            count = (int) statement.simpleQueryForLong();
        } catch (IllegalStateException e) {
            DebugLog.logDebug("query event failed", e);
            InfoEyesCore.getInstance().logDebug(2002, e.getMessage());
        } catch (SQLException e) {
            DebugLog.logDebug("query " + realtime + " failed", e);
        } finally {
            EventDatabaseHelper.closeStatement(statement);
            EventDatabaseHelper.closeDatabase(dbHandler);
        }
        return count;
    }

    public static String randomId() {
        return UUID.randomUUID().toString();
    }

    @NonNull
    private static String tableName(boolean realtime) {
        return realtime ? "T_force_data" : "T_data";
    }

    /**
     * One row taken from the cache: either a decoded event with its stored timestamp, or an error
     * recorded while reading the row.
     */
    static class StoredEvent implements CachedFile {

        private long timestamp = -1L;

        @Nullable
        private EventCache queue;
        @Nullable
        private InfoEyesEvent event;
        @Nullable
        private InfoEyesException error;

        StoredEvent(EventCache queue, long timestamp, @Nullable InfoEyesEvent event,
                    @Nullable InfoEyesException error) {
            this.queue = queue;
            this.timestamp = timestamp;
            this.event = event;
            this.error = error;
        }

        @Nullable
        @Override
        public InfoEyesEvent readEvent(long current) throws InfoEyesException {
            // Checks run in order. A stored read error is rethrown first, so error entries never
            // reach the expiry test. Then expiry against current throws 2006, and then a null
            // event or one without an action throws 2007. Each failure is also logged with its
            // code.
            if (error != null) {
                InfoEyesCore.getInstance().logDebug(error.getCode(), null);
                throw error;
            }
            if (InfoEyesHandler.isTimeExpired(timestamp, current)) {
                InfoEyesCore.getInstance().logDebug(2006, null);
                throw new InfoEyesException(2006);
            }
            if (event == null || !event.hasAction()) {
                InfoEyesCore.getInstance().logDebug(2007, null);
                throw new InfoEyesException(2007);
            }
            return event;
        }

        @Override
        public void delete() {
            // Removal happens only for a usable event; an entry that failed to read or decode
            // leaves its row in the table.
            if (event != null && event.hasAction() && queue != null) {
                queue.saveEvent(event);
            }
        }
    }
}
