package app.player;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bilibili.opd.app.core.database.annotation.Ignore;
import com.bilibili.opd.app.core.database.annotation.PrimaryKey;
import com.bilibili.opd.app.core.database.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * An entity class as a table: the table its @Table names (or the class's simple name), one column
 * per field that is not static, transient or @Ignore, named as the field.
 */
public final class TableHelper {
    private final String name;
    private final List<Field> fields = new ArrayList<>();

    private TableHelper(Class<?> type) {
        Table table = type.getAnnotation(Table.class);
        name = table != null ? table.name() : type.getSimpleName();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isAnnotationPresent(Ignore.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
    }

    public static TableHelper of(Class<?> type) {
        return new TableHelper(type);
    }

    public String getName() {
        return name;
    }

    public void createTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS '").append(name).append("' (");
        for (int i = 0; i < fields.size(); i++) {
            Field field = fields.get(i);
            sql.append(i == 0 ? "" : ", ").append('\'').append(field.getName()).append("' ").append(columnType(field.getType()));
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                sql.append(" PRIMARY KEY");
            }
        }
        db.execSQL(sql.append(')').toString());
    }

    public ContentValues toValues(Object row) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : fields) {
                Object value = field.get(row);
                if (value == null) {
                    values.putNull(field.getName());
                } else if (value instanceof Boolean) {
                    values.put(field.getName(), (Boolean) value ? 1 : 0);
                } else if (value instanceof Double || value instanceof Float) {
                    values.put(field.getName(), ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(field.getName(), ((Number) value).longValue());
                } else {
                    values.put(field.getName(), value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    public <T> T fromCursor(Cursor cursor, Class<T> type) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T row = constructor.newInstance();
            for (Field field : fields) {
                int column = cursor.getColumnIndex(field.getName());
                if (column < 0 || cursor.isNull(column)) {
                    continue;
                }
                Class<?> t = field.getType();
                if (t == long.class || t == Long.class) {
                    field.set(row, cursor.getLong(column));
                } else if (t == int.class || t == Integer.class) {
                    field.set(row, cursor.getInt(column));
                } else if (t == short.class || t == Short.class) {
                    field.set(row, cursor.getShort(column));
                } else if (t == boolean.class || t == Boolean.class) {
                    field.set(row, cursor.getInt(column) != 0);
                } else if (t == double.class || t == Double.class) {
                    field.set(row, cursor.getDouble(column));
                } else if (t == float.class || t == Float.class) {
                    field.set(row, cursor.getFloat(column));
                } else if (t == String.class) {
                    field.set(row, cursor.getString(column));
                }
            }
            return row;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String columnType(Class<?> t) {
        if (t == float.class || t == double.class || t == Float.class || t == Double.class) {
            return "REAL";
        }
        return t.isPrimitive() || Number.class.isAssignableFrom(t) || t == Boolean.class ? "INTEGER" : "TEXT";
    }
}
