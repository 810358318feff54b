package app.player;

import java.lang.reflect.Type;

/** Booleans stay booleans; a parsed string gives true for "true" (any case), else false. */
public final class BooleanConverter implements Encoder, ValueConverter {
    @Override
    public final Object convert(Object value) {
        return value;
    }

    @Override
    public final Object convert(Object value, Type type) {
        return value instanceof Boolean ? value : Boolean.valueOf(value.toString());
    }

    @Override
    public final boolean supports(Class<?> type) {
        return type == Boolean.class || type == boolean.class;
    }
}
