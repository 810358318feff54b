/*
 * Converter that gives every value back unchanged in both convert overloads; whether a type is
 * accepted is decided by ClassUtils.isSupportedType.
 */
package app.player;

import java.lang.reflect.Type;

/**
 * 用来保持值不变的转换器。
 */
public final class PassThroughConverter implements Encoder, ValueConverter {
    @Override
    public final Object convert(Object value) {
        return value;
    }

    @Override
    public final Object convert(Object value, Type valueType) {
        return value;
    }

    @Override
    public final boolean supports(Class<?> valueType) {
        return ClassUtils.isSupportedType(valueType);
    }
}
