package com.bilibili.bplus.im.dao.gen;

import android.database.Cursor;

import java.util.Date;

import org.greenrobot.greendao.database.DatabaseStatement;

/**
 * The IM DAOs' nullable columns: a null value binds nothing (the column stays NULL) and a NULL
 * column reads back as null. A date is kept as its milliseconds.
 */
final class DaoValues {
    private DaoValues() {
    }

    static void bindText(DatabaseStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    static void bindLong(DatabaseStatement stmt, int index, Number value) {
        if (value != null) {
            stmt.bindLong(index, value.longValue());
        }
    }

    static void bindDate(DatabaseStatement stmt, int index, Date value) {
        if (value != null) {
            stmt.bindLong(index, value.getTime());
        }
    }

    static String readText(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getString(index);
    }

    static Long readLong(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getLong(index);
    }

    static Integer readInt(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getInt(index);
    }

    static Date readDate(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : new Date(cursor.getLong(index));
    }
}
