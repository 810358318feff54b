/*
 * Factory that builds instances by calling the no-argument constructor of the given class through
 * Class.newInstance, passing on its reflection exceptions.
 */
package app.player;

import android.support.annotation.NonNull;

public class ReflectionFactory<T> implements Factory<T> {

    private Class<? extends T> clazz;

    public ReflectionFactory(@NonNull Class<? extends T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public T create() throws IllegalAccessException, java.lang.InstantiationException {
        // Class.newInstance also passes on any exception thrown by the constructor itself, even a
        // checked one not declared here.
        return clazz.newInstance();
    }
}
