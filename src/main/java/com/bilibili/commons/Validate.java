package com.bilibili.commons;

/**
 * Argument checks that throw with the given message.
 */
public final class Validate {
    private Validate() {
    }

    /** The object; throws NullPointerException with the formatted message when it is null. */
    public static <T> T notNull(T object, String message, Object... values) {
        if (object == null) {
            throw new NullPointerException(values == null || values.length == 0 ? message : String.format(message, values));
        }
        return object;
    }

    public static void isTrue(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException("The validated expression is false");
        }
    }

    public static void isTrue(boolean expression, String message, Object... values) {
        if (!expression) {
            throw new IllegalArgumentException(values == null || values.length == 0 ? message : String.format(message, values));
        }
    }
}
