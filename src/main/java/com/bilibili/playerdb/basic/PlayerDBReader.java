/*
 * Reads player records from _player_main, optionally inner-joined with _player_extra, and turns
 * rows into PlayerDBEntity objects. Each public query assembles its SQL from the private builders:
 * table or join from createQueryBuilder, columns from buildColumns, a WHERE clause from
 * column/value pairs, an optional GROUP BY on the secondary key, an ORDER BY on the timestamp and,
 * for lists, a LIMIT. Every query gets the database from the base class and, in its finally block,
 * closes the cursor and then calls close(). A locked database is only logged; other exceptions are
 * reported and logged; both leave the null, empty or zero result.
 */
package com.bilibili.playerdb.basic;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.player.ErrorReporter2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tv.danmaku.android.log.BLog;

public class PlayerDBReader<DATA extends IPlayerDBData> extends PlayerDBBase {
    public PlayerDBReader(PlayerDBHelper helper) {
        super(helper);
    }

    @Nullable
    public PlayerDBEntity<DATA> querySingle(boolean keyWithType, @NonNull String user, String type,
                                            @Nullable String primaryKey, @Nullable String secondaryKey,
                                            boolean maxTimestamp, int timestampOrder,
                                            Class<DATA> cls) {
        Cursor cursor = null;
        PlayerDBEntity<DATA> entity = null;
        try {
            SQLiteDatabase db = getDatabase();
            if (db != null) {
                // Empty or null filter values are dropped by buildWhereClause, so a null
                // secondaryKey, for example, leaves _m_secondary_key unconstrained rather than
                // matching NULL.
                cursor = createQueryBuilder(keyWithType).query(db, buildColumns(keyWithType, maxTimestamp),
                        buildWhereClause("_m_primary_key", primaryKey,
                                "_m_user", user,
                                "_m_type", type,
                                "_m_secondary_key", secondaryKey),
                        null, buildGroupBy(maxTimestamp), null, buildOrderBy(timestampOrder));
                // Only the first row is mapped; with timestampOrder 2 that is the row with the
                // largest _m_time_stamp.
                if (cursor != null && cursor.moveToFirst()) {
                    entity = readEntity(cursor, keyWithType, cls);
                }
            }
        } catch (SQLiteDatabaseLockedException e) {
            BLog.e("player db read single error", e);
        } catch (Exception e) {
            ErrorReporter2.report(e);
            BLog.e("player db read single error", e);
        } finally {
            closeCursor(cursor);
            close();
        }
        return entity;
    }

    @NonNull
    public PlayerDBEntityList<DATA> queryList(boolean keyWithType, @NonNull String user, String type,
                                                      @Nullable String primaryKey,
                                                      boolean maxTimestamp, int timestampOrder,
                                                      int offset, int limit,
                                                      Class<DATA> cls) {
        Cursor cursor = null;
        PlayerDBEntityList<DATA> entityArr = new PlayerDBEntityList<>();
        try {
            SQLiteDatabase db = getDatabase();
            if (db != null) {
                // The primaryKey argument is matched against _m_secondary_key here, not
                // _m_primary_key, and offset and limit go through buildLimit.
                cursor = createQueryBuilder(keyWithType).query(db, buildColumns(keyWithType, maxTimestamp),
                        buildWhereClause("_m_user", user,
                                "_m_type", type,
                                "_m_secondary_key", primaryKey),
                        null, buildGroupBy(maxTimestamp), null, buildOrderBy(timestampOrder),
                        buildLimit(offset, limit));
                if (cursor != null && cursor.moveToFirst()) {
                    // A do/while loop is used because moveToFirst has already placed the cursor on
                    // the first row.
                    do {
                        entityArr.add(readEntity(cursor, keyWithType, cls));
                    } while (cursor.moveToNext());
                }
            }
        } catch (SQLiteDatabaseLockedException e) {
            BLog.e("player db read batch error", e);
        } catch (Exception e) {
            ErrorReporter2.report(e);
            BLog.e("player db read batch error", e);
        } finally {
            closeCursor(cursor);
            close();
        }
        return entityArr;
    }

    public int countEntries(String user, String type, String primaryKey, String secondaryKey) {
        int count = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getDatabase();
            if (db != null) {
                // A null projection selects all columns, and the count is the cursor's row count
                // rather than a COUNT(*) expression.
                cursor = createQueryBuilder(false).query(db, null,
                        buildWhereClause("_m_primary_key", primaryKey,
                                "_m_user", user,
                                "_m_type", type,
                                "_m_secondary_key", secondaryKey),
                        null, null, null, null, null);
                if (cursor != null) {
                    count = cursor.getCount();
                }
            }
        } catch (SQLiteDatabaseLockedException e) {
            BLog.e("player db count error", e);
        } catch (Exception e) {
            ErrorReporter2.report(e);
            BLog.e("player db count error", e);
        } finally {
            closeCursor(cursor);
            close();
        }
        return count;
    }

    /**
     * hasTs receives the caller's keyWithType, and _e_data is read only then because that column
     * exists only in the joined query.
     */
    private PlayerDBEntity<DATA> readEntity(Cursor cursor, boolean hasTs, Class<DATA> cls) {
        PlayerDBEntity<DATA> entity = new PlayerDBEntity<>(cls);
        String type = cursor.getString(cursor.getColumnIndex("_m_type"));
        String data = cursor.getString(cursor.getColumnIndex("_m_data"));
        long timestamp = cursor.getLong(cursor.getColumnIndex("_m_time_stamp"));
        entity.setDataString(data);
        entity.setTypeAndTimestamp(type, timestamp);
        if (hasTs) {
            entity.setExtraString(cursor.getString(cursor.getColumnIndex("_e_data")));
        }
        return entity;
    }

    private SQLiteQueryBuilder createQueryBuilder(boolean keyWithType) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        if (keyWithType) {
            // Produces "_player_main INNER JOIN _player_extra ON (_player_main._m_secondary_key =
            // _player_extra._e_key)"; since it is an inner join, main rows with no extra row are
            // not returned.
            builder.setTables(String.format(Locale.US, "%s INNER JOIN %s ON (%s = %s)",
                    "_player_main", "_player_extra",
                    "_player_main._m_secondary_key",
                    "_player_extra._e_key"));
        } else {
            builder.setTables("_player_main");
        }
        return builder;
    }

    private String[] buildColumns(boolean keyWithType, boolean maxTimestamp) {
        String timestamp = maxTimestamp ? String.format(
                "MAX(%s)", "_m_time_stamp") : null;
        List<String> columns = new ArrayList<>();
        // MAX(_m_time_stamp) is added only alongside the GROUP BY from buildGroupBy; SQLite then
        // takes each group's bare columns from the row holding that maximum.
        if (maxTimestamp) {
            columns.add(timestamp);
        }
        columns.add("_m_type");
        columns.add("_m_data");
        columns.add("_m_time_stamp");
        if (keyWithType) {
            columns.add("_e_data");
        }
        return columns.toArray(new String[0]);
    }

    @Nullable
    public static String buildWhereClause(String... args) {
        // Arguments are column/value pairs. Example: ("_m_user", "42", "_m_type", null,
        // "_m_secondary_key", "a'b") gives "_m_user = '42' AND _m_secondary_key = 'a''b'"; if
        // every value is empty the result is an empty string, not null.
        if (args == null || args.length == 0) return null;
        // so the args should be paired
        if (args.length % 2 == 1) throw new IllegalArgumentException("args should be in pairs");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < args.length / 2; i++) {
            final String field = args[i * 2];
            final String value = args[i * 2 + 1];
            if (TextUtils.isEmpty(value)) continue;
            if (sb.length() > 0) {
                sb.append(" AND ");
            }
            // quotes in the value are doubled so it stays a single SQL literal
            sb.append(String.format(Locale.US, "%s = '%s'", field, value.replace("'", "''")));
        }
        String result = sb.toString();
        return result;
    }

    @Nullable
    private String buildGroupBy(boolean maxTimestamp) {
        // Grouping by secondary key makes each key yield one row.
        return maxTimestamp ? "_m_secondary_key" : null;
    }

    @Nullable
    private String buildOrderBy(int timestampOrder) {
        // 1 sorts oldest first, 2 newest first, and any other value adds no ORDER BY.
        switch (timestampOrder) {
            case 1:
                return "_m_time_stamp ASC";
            case 2:
                return "_m_time_stamp DESC";
            default:
                return null;
        }
    }

    /**
     * Examples: offset 0 with limit 20 gives "0,20"; offset -1 with limit 20 gives "20"; offset 5
     * with limit 0 gives "5"; a negative offset with a limit of zero or less gives an empty
     * string.
     */
    private String buildLimit(int offset, int limit) {
        StringBuilder sb = new StringBuilder();
        if (offset >= 0) {
            sb.append(offset);
        }
        if (limit > 0) {
            sb.append(sb.length() > 0 ? "," : "").append(limit);
        }
        return sb.toString();
    }

    /**
     * Close failures are swallowed so that the finally blocks that call this cannot throw.
     */
    public static void closeCursor(@Nullable Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception ignored) {
            }
        }
    }
}
