/*
 * Null-tolerant equals and hash helpers that use java.util.Objects from KitKat on, and equivalent
 * hand-written logic on older releases, which lack that class.
 */
package app.player;

import android.os.Build;
import android.support.annotation.Nullable;

import java.util.Arrays;
import java.util.Objects;

public class ObjectUtils2 {

    public static boolean equalsCompat(@Nullable Object a, @Nullable Object b) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return Objects.equals(a, b);
        } else {
            // Example: two nulls compare equal, while null and non-null do not.
            return (a == b) || (a != null && a.equals(b));
        }
    }

    public static int hashCompat(@Nullable Object... values) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return Objects.hash(values);
        } else {
            return Arrays.hashCode(values);
        }
    }

}
