package app.player;

public final class Preconditions2 {
    /**
     * Throws a {@link NullPointerException} with the given message if the reference is null.
     */
    public static <T> void checkNotNull(final T reference, final String message) {
        // Unlike requireNonNull, this does not return the reference.
        if (reference == null) {
            throw new NullPointerException(message);
        }
    }
}
