/*
 * Keeps two parallel lists in which index i of types matches index i of delegates. register
 * appends to both and allows duplicates. unregister removes every entry for a class. indexOfType
 * prefers an exact match and falls back to the first assignable type.
 */
package app.player;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class ListDelegateRegistry implements DelegateRegistry {

    @NonNull private final List<Class<?>> types = new ArrayList<>();
    @NonNull private final List<BaseDelegate<?, ?>> delegates = new ArrayList<>();

    @Override
    public <T> void register(@NonNull Class<? extends T> type, @NonNull BaseDelegate<T, ?> delegate) {
        types.add(type);
        delegates.add(delegate);
    }

    @Override
    public boolean unregister(@NonNull Class<?> type) {
        boolean result = false;
        int position;
        // indexOf is repeated until the class is gone, so every duplicate entry is removed. Both
        // lists are cut at the same index, which keeps them aligned.
        while ((position = types.indexOf(type)) != -1) {
            types.remove(position);
            delegates.remove(position);
            result = true;
        }
        return result;
    }

    @Override
    public int indexOfType(@NonNull Class<?> type) {
        int position = types.indexOf(type);
        if (position == -1) {
            // no exact match: fall back to the first registered supertype
            for (int i = 0; i < types.size(); i++) {
                // The first registered class that is the given type's superclass or interface
                // wins, in registration order; registering Object would match every type. When
                // nothing matches, position is still -1 and is returned.
                if (types.get(i).isAssignableFrom(type)) {
                    return i;
                }
            }
        }
        return position;
    }

    @NonNull
    @Override
    public BaseDelegate<?, ?> getDelegate(int position) {
        // Positions come from indexOfType; an out-of-range value makes ArrayList.get throw
        // IndexOutOfBoundsException.
        return delegates.get(position);
    }
}
