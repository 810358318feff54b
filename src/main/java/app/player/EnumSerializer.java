/*
 * Turns enum constants into their names, and turns names back into constants of a requested enum
 * class.
 */
package app.player;

import java.lang.reflect.Type;

public final class EnumSerializer implements Encoder, ValueConverter
{
    @SuppressWarnings("unchecked")
    @Override
    public final Object convert(final Object e)
    {
        return ((Enum) e).name();
    }

    @Override
    public final Object convert(final Object e, final Type toType)
    {
        // toType must be an enum Class. A string that names no constant makes Enum.valueOf throw
        // IllegalArgumentException.
        return Enum.valueOf((Class) toType, e.toString());
    }

    @Override
    public final boolean supports(final Class<?> type)
    {
        return Enum.class.isAssignableFrom(type);
    }
}
