/*
 * Entry point for storing and querying player records per user. It wires the shared PlayerDBHelper
 * into a PlayerDBWriter and a PlayerDBReader and keeps the UserIdProvider and PlayerDBKeyProvider
 * for resolving users and keys. The query and count methods are chains of overloads that fill in
 * defaults, such as the current user, the extra-table join and descending timestamp order, and end
 * in the reader. The deletion methods run SQL directly on a database opened through the helper,
 * then drop _player_extra rows whose key matches no main row's secondary key, and close the
 * helper's database in finally.
 */
package com.bilibili.playerdb.basic;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteStatement;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.player.ErrorReporter2;

import java.util.List;
import java.util.Locale;

import tv.danmaku.android.log.BLog;

public final class PlayerDBStorage<DATA extends IPlayerDBData> {

    private Context context;
    private UserIdProvider userProvider;
    private PlayerDBHelper dbHelper;
    private PlayerDBWriter<DATA> writer;
    private PlayerDBReader<DATA> reader;
    private PlayerDBKeyProvider<DATA> keyProvider;

    public PlayerDBStorage(Context context, UserIdProvider userProvider, PlayerDBKeyProvider<DATA> keyProvider) {
        this.context = context;
        this.userProvider = userProvider;
        // Writer and reader are built on the same helper instance, so both use the database it
        // opens and closes.
        this.dbHelper = PlayerDBHelper.getInstance(context);
        this.writer = new PlayerDBWriter<>(dbHelper, keyProvider);
        this.reader = new PlayerDBReader<>(dbHelper);
        this.keyProvider = keyProvider;
    }

    public boolean save(PlayerDBEntity<DATA> entity) {
        return saveForUser(currentUser(), entity);
    }

    public boolean saveForUser(String user, PlayerDBEntity<DATA> entity) {
        return writer.save(user, entity);
    }

    @Nullable
    public PlayerDBEntity<DATA> queryLatest(String type, Class<DATA> cls) {
        // Traced through queryWithExtraKey, type ends up filtering _m_primary_key and the current
        // user filters _m_user, with the join enabled, no grouping and order 0, so no ORDER BY is
        // added.
        return queryWithExtraKey(true , currentUser(), null, type, null, false, 0, cls);
    }

    @Nullable
    public PlayerDBEntity<DATA> queryByType(String primaryKey, String type, Class<DATA> cls) {
        // Resolves the current user and, through queryByKeys, queryGrouped and queryDescending,
        // queries with the join, no MAX grouping and newest-first order.
        return queryByKeys(currentUser(), primaryKey, type, cls);
    }

    @Nullable
    public PlayerDBEntity<DATA> queryByKeys(@NonNull String user, String primaryKey, @Nullable String type,
                                              Class<DATA> cls) {
        return queryGrouped(user, primaryKey, type, false, cls);
    }

    @Nullable
    public PlayerDBEntity<DATA> queryGrouped(@NonNull String user, String primaryKey, @Nullable String type,
                                             boolean hasMaxTimestamp, Class<DATA> cls) {
        return queryDescending(true, user, primaryKey, type, hasMaxTimestamp, cls);
    }

    @Nullable
    public PlayerDBEntity<DATA> queryDescending(boolean hasExtra, @NonNull String user, String primaryKey, @Nullable String type,
                                               boolean hasMaxTimestamp, Class<DATA> cls) {
        // 2 is the reader's code for _m_time_stamp DESC.
        return queryWithOrder(hasExtra, user, primaryKey, type, hasMaxTimestamp,
                2, cls);
    }

    @Nullable
    public PlayerDBEntity<DATA> queryWithOrder(boolean hasExtra, @NonNull String user, String primaryKey, @Nullable String type,
                                               boolean hasMaxTimestamp, int orderType, Class<DATA> cls) {
        return queryWithExtraKey(hasExtra, user, primaryKey, null, type,
                hasMaxTimestamp, orderType, cls);
    }

    @Nullable
    public PlayerDBEntity<DATA> queryWithExtraKey(boolean hasExtra, @NonNull String user, String primaryKey,
                                                  @Nullable String extraKey, @Nullable String type,
                                                  boolean hasMaxTimestamp, int orderType, Class<DATA> cls) {
        // Arguments shift slots here: this method's primaryKey becomes the reader's type and
        // filters _m_type, extraKey becomes the reader's primaryKey and filters _m_primary_key,
        // and type becomes the reader's secondaryKey and filters _m_secondary_key.
        return reader.querySingle(hasExtra, user, primaryKey,
                extraKey, type, hasMaxTimestamp, orderType, cls);
    }

    @NonNull
    public PlayerDBEntityList<DATA> queryListByType(String primaryKey, String type, int offset, int limit, Class<DATA> cls) {
        // primaryKey fills the user slot and type the primaryKey slot, so the query filters
        // _m_user = primaryKey and _m_type = type, keeps one row per secondary key (the one with
        // the largest timestamp), and lists them newest first.
        return queryListGrouped(primaryKey, type, null, true, offset, limit, cls);
    }

    @NonNull
    public PlayerDBEntityList<DATA> queryListGrouped(@NonNull String user, String primaryKey, @Nullable String type,
                                                     boolean hasMaxTimestamp, int offset, int limit, Class<DATA> cls) {
        return queryListFull(true, user, primaryKey, type, hasMaxTimestamp,
                2, offset, limit, cls);
    }

    @NonNull
    public PlayerDBEntityList<DATA> queryListFull(boolean hasExtra, @NonNull String user, String primaryKey, @Nullable String type,
                                                 boolean hasMaxTimestamp, int orderType, int offset, int limit, Class<DATA> cls) {
        // The reader's type slot receives primaryKey, which filters _m_type, and its primaryKey
        // slot receives type, which filters _m_secondary_key.
        return reader.queryList(hasExtra, user, primaryKey, type, hasMaxTimestamp, orderType, offset, limit, cls);
    }

    public int countByPrimaryKey(String primaryKey) {
        // Counts the current user's rows whose _m_primary_key equals primaryKey; type and
        // secondary key are left unfiltered.
        return countWithKeys(currentUser(), null, primaryKey, null);
    }

    public int countWithKeys(String user, String type, String primaryKey, String secondaryKey) {
        return reader.countEntries(user, type, primaryKey, secondaryKey);
    }

    public boolean exists(String primaryKey) {
        return countByPrimaryKey(primaryKey) > 0;
    }

    /**
     * primaryKey is matched against _m_user, and an argument left null or empty adds no condition.
     */
    public static int clear(Context context, @Nullable String primaryKey, @Nullable String type) {
        int rowCount = 0;
        try {
            SQLiteDatabase db = openDatabase(context, false);
            if (db == null) {
                // Returning here still runs the finally block, which closes the database, but
                // skips the row-count log below.
                return 0;
            }
            String where = PlayerDBReader.buildWhereClause(
                    "_m_user", primaryKey,
                    "_m_type", type);
            rowCount = db.delete("_player_main", where, null);
            // Extra rows are pruned after the main delete, so extras whose secondary key just lost
            // its last main row are removed as well.
            deleteOrphanExtras(db);
        } catch (SQLiteDatabaseLockedException e) {
            BLog.e("player db clear error", e);
        } catch (Exception e) {
            ErrorReporter2.report(e);
            BLog.e("player db clear error", e);
        } finally {
            getHelper(context).closeDatabase();
        }
        BLog.dfmt("PlayerDBStorage", "clear: affected row count(%d)", rowCount);
        return rowCount;
    }

    public void limitCurrentUser(int maxCount) {
        limitUserEntries(currentUser(), maxCount);
    }

    public void limitUserEntries(String user, int maxCount) {
        // quotes in the user are doubled so it stays a single SQL literal
        String escapedUser = user != null ? user.replace("'", "''") : null;
        // Example: with user "42" and maxCount 3, rows of user 42 are deleted unless their
        // secondary key is among the 3 keys the grouped subquery returns when ordered by
        // _m_time_stamp descending. maxCount 0 leaves the subquery empty and deletes all of that
        // user's rows; a negative maxCount means no limit in SQLite, so nothing is deleted.
        String sql = String.format(Locale.US,
                "DELETE FROM %s where %s = '%s' AND %s NOT IN " +
                        "(SELECT %s FROM %s WHERE (%s = '%s') GROUP BY %s ORDER BY %s DESC LIMIT %s)",
                "_player_main",
                "_m_user", escapedUser,
                "_m_secondary_key",
                "_m_secondary_key", "_player_main", "_m_user", escapedUser,
                "_m_secondary_key", "_m_time_stamp", maxCount);
        try {
            SQLiteDatabase db = getWritableDatabase(context);
            if (db != null) {
                db.execSQL(sql);
                deleteOrphanExtras(db);
            }
        } catch (SQLiteDatabaseLockedException e) {
            BLog.e("player db limit count error", e);
        } catch (Exception e) {
            BLog.e("player db limit count error", e);
            ErrorReporter2.report(e);
        } finally {
            dbHelper.closeDatabase();
        }
    }

    /**
     * Deletes every _player_extra row whose _e_key no longer equals any _player_main secondary
     * key, which keeps the reader's join consistent after deletions.
     */
    private static void deleteOrphanExtras(SQLiteDatabase db) {
        final String extraSql = String.format(Locale.US,
                "DELETE FROM %s where %s NOT IN (SELECT DISTINCT %s FROM %s)",
                "_player_extra",
                "_e_key",
                "_m_secondary_key", "_player_main");
        db.execSQL(extraSql);
    }

    public boolean removeEntries(List<DATA> dataList) {
        String user = currentUser();
        // An empty user throws before any database work; a null or empty list returns true without
        // opening the database.
        if (TextUtils.isEmpty(user)) {
            throw new IllegalArgumentException("user cannot be null");
        }
        if (dataList == null || dataList.isEmpty()) return true;
        try {
            SQLiteDatabase db = openDatabase(context, false);
            if (db == null) {
                return false;
            }
            SQLiteStatement statement = null;
            try {
                statement = db.compileStatement(buildDeleteSql());
                // All per-item deletes share one transaction: if any throws,
                // setTransactionSuccessful is skipped and endTransaction rolls them all back.
                db.beginTransaction();
                for (DATA data : dataList) {
                    // The one compiled statement is rebound for each item; the key provider's
                    // getDataValue supplies the _m_primary_key value, matching what the writer
                    // stores there.
                    statement.bindString(1, user);
                    statement.bindString(2, keyProvider.getDataValue(data));
                    statement.bindString(3, keyProvider.getSecondaryKey(data));
                    long result = statement.executeUpdateDelete();
                }
                db.setTransactionSuccessful();
            } finally {
                if (db != null) {
                    db.endTransaction();
                }
                if (statement != null) {
                    statement.close();
                }
            }
            deleteOrphanExtras(db);
        } catch (SQLiteDatabaseLockedException e) {
            BLog.e("player db delete history error", e);
        } catch (Exception e) {
            ErrorReporter2.report(e);
            BLog.e("player db delete history error", e);
        } finally {
            getHelper(context).closeDatabase();
        }
        // Only a null database yields false; caught exceptions still fall through to true.
        return true;
    }

    private String buildDeleteSql() {
        return String.format("DELETE FROM %s WHERE %s = ? AND %s = ? AND %s=?;",
                "_player_main", "_m_user", "_m_primary_key", "_m_secondary_key");
    }

    /**
     * Asks the provider with fromCache false on every call.
     */
    private String currentUser() {
        return userProvider.getUserId(false);
    }

    private static PlayerDBHelper getHelper(Context context) {
        return PlayerDBHelper.getInstance(context);
    }

    @Nullable
    private static SQLiteDatabase getWritableDatabase(Context context) {
        return openDatabase(context, true);
    }

    @Nullable
    private static SQLiteDatabase openDatabase(Context context, boolean writable) {
        return getHelper(context).openDatabase(writable);
    }
}
