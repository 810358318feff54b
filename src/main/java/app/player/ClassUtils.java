package app.player;

/** Which classes the JSON codec writes and reads as they are. */
public final class ClassUtils {
    private ClassUtils() {
    }

    /** Primitives, their wrappers and strings. */
    public static boolean isSimpleType(Class<?> type) {
        return com.bilibili.commons.ClassUtils.isPrimitiveOrWrapper(type) || CharSequence.class.isAssignableFrom(type);
    }

    /** Simple types, and values read as plain objects, which need no conversion. */
    public static boolean isSupportedType(Class<?> type) {
        return isSimpleType(type) || type == Object.class;
    }
}
