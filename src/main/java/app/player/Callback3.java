/*
 * Single-method callback that hands back one result of type T.
 */
package app.player;

public interface Callback3<T> {

    void onResult(T t);
}
