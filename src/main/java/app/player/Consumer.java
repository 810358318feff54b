package app.player;

/**
 * It has a single method, so a lambda or method reference can implement it.
 */
public interface Consumer<T> {
    void accept(T t);
}
