package app.player;

import java.lang.reflect.Type;

/**
 * Turns a parsed JSON value into a value of the given type, for the types for which supports
 * returns true; null when it can't.
 */
public interface Encoder {
    Object convert(Object value, Type type);

    boolean supports(Class<?> type);
}
