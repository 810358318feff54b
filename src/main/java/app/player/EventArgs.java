package app.player;

/**
 * Reads one argument of a player event by its index: a value of another type, or an index past
 * the arguments, gives 0, false or null.
 */
public final class EventArgs {
    private EventArgs() {
    }

    public static Object getValue(int index, Object... args) {
        return args != null && index >= 0 && index < args.length ? args[index] : null;
    }

    @SuppressWarnings("unchecked")
    public static <T> T getObject(int index, Object... args) {
        return (T) getValue(index, args);
    }

    public static int getInt(int index, Object... args) {
        Object value = getValue(index, args);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public static long getLong(int index, Object... args) {
        Object value = getValue(index, args);
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    public static boolean getBoolean(int index, Object... args) {
        Object value = getValue(index, args);
        return value instanceof Boolean && (Boolean) value;
    }

    public static String getString(int index, Object... args) {
        Object value = getValue(index, args);
        return value instanceof String ? (String) value : null;
    }
}
