package app.player;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Container to ease passing around a tuple of two objects. This object provides a sensible
 * implementation of equals(), returning true if equals() is true on each of the contained
 * objects.
 */
public class Pair2<A, B> {
    @Nullable
    public final A first;
    @Nullable
    public final B second;

    public Pair2(@Nullable A a, @Nullable B b) {
        first = a;
        second = b;
    }

    @Override
    public boolean equals(Object o) {
        // Generic types are erased, so any Pair2 can compare equal, whatever its type arguments,
        // when both members match.
        if (!(o instanceof Pair2)) {
            return false;
        }
        //noinspection unchecked
        Pair2<A, B> p = (Pair2<A, B>) o;
        return ObjectUtils2.equalsCompat(p.first, first) && ObjectUtils2.equalsCompat(p.second, second);
    }

    @Override
    public int hashCode() {
        // XOR is symmetric, so Pair2(a, b) and Pair2(b, a) share a hash code. A null member counts
        // as 0.
        return (first == null ? 0 : first.hashCode()) ^ (second == null ? 0 : second.hashCode());
    }

    @Override
    public String toString() {
        return "Pair{" + String.valueOf(first) + " "
                + String.valueOf(second) + "}";
    }

    /**
     * Convenience method for creating an appropriately typed pair.
     *
     * @param a the first object in the Pair
     * @param b the second object in the pair
     * @return a Pair that is templatized with the types of a and b
     */
    @NonNull
    public static <A, B> Pair2<A, B> of(@Nullable A a, @Nullable B b) {
        return new Pair2<>(a, b);
    }
}
