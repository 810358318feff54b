/*
 * Functional callback that takes one value and returns nothing.
 */
package app.player;

@FunctionalInterface
public interface ValueConsumer<T> {
  void accept(T t);
}
