/*
 * Throws NullPointerException for null, otherwise returns the same object.
 */
package app.player;

@SuppressWarnings("WeakerAccess")
public final class NonNullChecks {
    public static <T> T requireNonNull(T object) {
        if (object == null) {
            throw new NullPointerException();
        }
        return object;
    }
}
