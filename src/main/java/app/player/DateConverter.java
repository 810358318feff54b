/*
 * Converts a Date to its epoch milliseconds as a long, and a Long back into a Date, ignoring the
 * target type. supports accepts Date and its subclasses.
 */
package app.player;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * Converter for dates
 */
public final class DateConverter implements Encoder, ValueConverter {

    @Override
    public final Object convert(Object value) {
        return ((Date) value).getTime();
    }

    @Override
    public final boolean supports(Class<?> cls) {
        return Date.class.isAssignableFrom(cls);
    }

    @Override
    public final Object convert(Object value, Type type) {
        return new Date((Long) value);
    }
}
