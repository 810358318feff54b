/*
 * Pair of two values in final fields, with null-aware equality, a hash built from both parts, and
 * a readable string form.
 */
package app.player;

public class Pair4<F, S> {
  public final F first;
  public final S second;

  public Pair4(F first, S second) {
    this.first = first;
    this.second = second;
  }

  @Override
  public boolean equals(final Object o) {
    if (o instanceof Pair4<?, ?>) {
      final Pair4<?, ?> that = (Pair4<?, ?>) o;
      return objectsEqual(that.first, this.first) && objectsEqual(that.second, this.second);
    }
    return false;
  }

  private static boolean objectsEqual(Object obj1, Object obj2) {
    // True when both are the same reference, including both null; otherwise the first must be
    // non-null and equal the second.
    return obj1 == obj2 || (obj1 != null && obj1.equals(obj2));
  }

  @Override
  public int hashCode() {
    // XOR of the part hashes, with null counted as 0; (a, b) and (b, a) hash alike.
    return ((first == null) ? 0 : first.hashCode()) ^ ((second == null) ? 0 : second.hashCode());
  }

  @Override
  public String toString() {
    return "Pair{" + first + " " + second + "}";
  }
}
