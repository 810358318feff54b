/*
 * Single-method callback that takes one value and returns nothing.
 */
package app.player;

@FunctionalInterface
public interface Consumer2<T> {

    void accept(T t);

}
