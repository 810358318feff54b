package app.player;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A small SQLite store of plain objects: each entity class is a table (see {@link TableHelper}),
 * rows are read into new instances and written from their fields.
 */
public class SimpleDatabase {

    public interface Callback {
        void onCreate(SQLiteDatabase db);

        void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
    }

    public static class Builder {
        private Context context;
        private String name;
        private Callback callback;
        private int version = 1;

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder callback(Callback callback) {
            this.callback = callback;
            return this;
        }

        public Builder version(int version) {
            this.version = version;
            return this;
        }
    }

    private final SQLiteOpenHelper helper;

    private SimpleDatabase(final Builder builder) {
        helper = new SQLiteOpenHelper(builder.context, builder.name, null, builder.version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                builder.callback.onCreate(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                builder.callback.onUpgrade(db, oldVersion, newVersion);
            }
        };
    }

    public static SimpleDatabase create(Builder builder) {
        return new SimpleDatabase(builder);
    }

    /** The rows that the query selects, as instances of the type. */
    public <T> List<T> query(Class<T> type, String sql) {
        TableHelper table = TableHelper.of(type);
        List<T> rows = new ArrayList<>();
        Cursor cursor = helper.getReadableDatabase().rawQuery(sql, null);
        try {
            while (cursor.moveToNext()) {
                rows.add(table.fromCursor(cursor, type));
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    /** The rows of the type's table that match the condition (all rows for an empty one). */
    public <T> List<T> selectWhere(Class<T> type, String where) {
        return query(type, "SELECT * FROM '" + TableHelper.of(type).getName() + "'" + (TextUtils.isEmpty(where) ? "" : " WHERE " + where));
    }

    public boolean existsWhere(Class<?> type, String where) {
        return !selectWhere(type, where).isEmpty();
    }

    /** Deletes the matching rows (all rows for an empty condition); false when none was, or the table doesn't exist. */
    public boolean deleteWhere(Class<?> type, String where) {
        try {
            return helper.getWritableDatabase().delete("'" + TableHelper.of(type).getName() + "'", TextUtils.isEmpty(where) ? "1" : where, null) > 0;
        } catch (SQLiteException e) {
            return false;
        }
    }

    public boolean insert(Object row) {
        TableHelper table = TableHelper.of(row.getClass());
        return helper.getWritableDatabase().insert("'" + table.getName() + "'", null, table.toValues(row)) != -1;
    }

    public void dropTable(Class<?> type) {
        helper.getWritableDatabase().execSQL("DROP TABLE IF EXISTS '" + TableHelper.of(type).getName() + "'");
    }
}
