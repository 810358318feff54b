package app.player;

/**
 * Lambda-friendly provider of a value, taking no argument.
 */
@FunctionalInterface
public interface Supplier<T> {

    T get();
}
