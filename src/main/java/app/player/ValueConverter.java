/*
 * Declares a conversion of one object into another and a check of whether a given type is
 * supported.
 */
package app.player;

public interface ValueConverter {
    Object convert(Object value);

    boolean supports(Class<?> type);
}
