package app.player;

/**
 * A mapping function which transforms an object <code>T</code> to an object of type <code>
 * R</code>.
 */
@FunctionalInterface
public interface MappingFunction<T, R> {
  /**
   * Called once per element by ListFilter.map, and returns the mapped value.
   */
  R apply(T input);

  /** This function, then after. */
  default <V> MappingFunction<T, V> andThen(MappingFunction<R, V> after) {
    return Functions.andThen(this, after);
  }

  /** before, then this function. */
  default <V> MappingFunction<V, R> compose(MappingFunction<V, T> before) {
    return Functions.compose(this, before);
  }
}
