/*
 * Static argument checks that return the value unchanged when it passes and throw otherwise, so a
 * call can wrap an expression inline.
 */
package app.player;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class Preconditions {
    @NonNull
    public static <T> T requireNonNull(T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }

    @NonNull
    public static <T> T requireNonNull(T value, Object message) {
        if (value == null) {
            // String.valueOf turns a null message into the text "null".
            throw new NullPointerException(String.valueOf(message));
        }
        return value;
    }

    @IntRange(from = 0)
    public static int checkNonNegative(int value) {
        // Zero passes. Only negative values throw.
        if (value < 0) {
            throw new IllegalArgumentException();
        }
        return value;
    }
}
