/*
 * Generic creator interface whose create may fail with the reflection exceptions that
 * ReflectionFactory passes on.
 */
package app.player;

public interface Factory<T> {
    T create() throws IllegalAccessException, java.lang.InstantiationException;
}
