package app.player;

import android.support.v4.util.ArrayMap;

import java.util.Collection;

/**
 * A small map whose entries are also read by index (keyAt, valueAt, removeAt, indexOf). removeAll
 * drops the entries whose value is in the given collection.
 */
public class LinkedCache<K, V> extends ArrayMap<K, V> {

    public LinkedCache() {
    }

    public LinkedCache(int capacity) {
        super(capacity);
    }

    public int indexOf(Object key) {
        return indexOfKey(key);
    }

    @Override
    public boolean removeAll(Collection<?> values) {
        boolean removed = false;
        for (int i = size() - 1; i >= 0; i--) {
            if (values.contains(valueAt(i))) {
                removeAt(i);
                removed = true;
            }
        }
        return removed;
    }
}
