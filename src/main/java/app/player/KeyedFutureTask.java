/*
 * A FutureTask carrying a key that defines its equality, with setException made public so code
 * outside the task can fail it.
 */
package app.player;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

class KeyedFutureTask<K, V> extends FutureTask<V> {
    K key;

    KeyedFutureTask(Callable<V> callable) {
        super(callable);
    }

    void setKey(K key) {
        this.key = key;
    }

    K getKey() {
        return key;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof KeyedFutureTask)) return false;
        KeyedFutureTask<K, V> that = (KeyedFutureTask<K, V>) obj;
        // A task with a null key equals only itself.
        return getKey() != null && getKey().equals(that.getKey());
    }

    @Override
    public void setException(Throwable t) {
        super.setException(t);
    }

}
