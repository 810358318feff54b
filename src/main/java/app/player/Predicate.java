/*
 * Single-method test on a value, used by ListFilter.filter.
 */
package app.player;

@FunctionalInterface
public interface Predicate<T> {
  boolean matches(T t);
}
