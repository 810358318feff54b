/*
 * A mutable pair of two nullable values of one type. Equality and hashing use the values' own
 * equals and hashCode.
 */
package app.player;

import android.support.annotation.Nullable;

public class Pair3<T> {
    @Nullable
    T first;
    @Nullable
    T second;

    public void set(T first, T second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object o) {
        // Any Pair3 is compared by its contents, whatever its type argument; a null matches only a
        // null.
        if (o instanceof Pair3) {
            Pair3 p = (Pair3) o;
            return objectsEqual(p.first, first) && objectsEqual(p.second, second);
        }
        return false;
    }

    private static boolean objectsEqual(Object a, Object b) {
        return (a == b) || (a != null && a.equals(b));
    }

    @Override
    public int hashCode() {
        // XOR gives a swapped pair the same hash, while equals still tells the two apart. Two
        // nulls hash to 0. Because set changes both fields, a pair must not be changed while it is
        // a hash key.
        return (first == null ? 0 : first.hashCode()) ^ (second == null ? 0 : second.hashCode());
    }

    @Override
    public String toString() {
        return "Pair{" + first + " " + second + "}";
    }
}
