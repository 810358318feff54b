/*
 * Maps item classes to the delegates that render them, by index: register, remove, look up a
 * type's index, and fetch the delegate stored at an index.
 */
package app.player;

import android.support.annotation.NonNull;

public interface DelegateRegistry {
    <T> void register(@NonNull Class<? extends T> clazz, @NonNull BaseDelegate<T, ?> delegate);

    boolean unregister(@NonNull Class<?> clazz);

    int indexOfType(@NonNull Class<?> clazz);

    @NonNull
    BaseDelegate<?, ?> getDelegate(int position);
}
