package app.player;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Map view over BaseSimpleMap's storage. keyValues interleaves the entries, with key i at 2i and
 * its value at 2i+1.
 */
public class ObjectArrayMap<K,V> extends BaseSimpleMap<K, V> implements Map<K, V> {
    @Nullable
    MapCollectionsHelper<K, V> mapCollections;

    /**
     * Create a new empty ObjectArrayMap.
     */
    public ObjectArrayMap() {
        super();
    }

    /**
     * Create a new ObjectArrayMap with a given initial capacity.
     */
    public ObjectArrayMap(int capacity) {
        super(capacity);
    }

    /**
     * Create a new ObjectArrayMap with items from the given map.
     */
    public ObjectArrayMap(BaseSimpleMap map) {
        super(map);
    }

    private MapCollectionsHelper<K, V> getCollections() {
        // Created once on first use and shared by entrySet, keySet and values, so those views stay
        // backed by this map.
        if (mapCollections == null) {
            mapCollections = new MapCollectionsHelper<K, V>() {
                @Override
                protected int getSize() {
                    return ObjectArrayMap.this.entryCount;
                }

                @Override
                protected Object getColumnValue(int index, int column) {
                    // column is 0 for the key and 1 for the value. For index 3 and column 1, this
                    // reads keyValues[7].
                    return ObjectArrayMap.this.keyValues[(index << 1) + column];
                }

                @Override
                protected int indexOfKey(Object key) {
                    return ObjectArrayMap.this.indexOfKey(key);
                }

                @Override
                protected int indexOfValue(Object value) {
                    return ObjectArrayMap.this.indexOfValue(value);
                }

                @Override
                protected Map<K, V> getMap() {
                    return ObjectArrayMap.this;
                }

                @Override
                protected void put(K key, V value) {
                    ObjectArrayMap.this.put(key, value);
                }

                @Override
                protected V setColumnValue(int index, V value) {
                    return ObjectArrayMap.this.setValueAt(index, value);
                }

                @Override
                protected void removeAt(int index) {
                    ObjectArrayMap.this.removeAt(index);
                }

                @Override
                protected void clearMap() {
                    ObjectArrayMap.this.clear();
                }

            };
        }
        return mapCollections;
    }

    /**
     * Add the contents of the given map to this one.
     * 
     * @param map The map whose contents are to be added.
     */
    @Override
    public void putAll(Map<? extends K, ? extends V> map) {
        // Grows once up front instead of on every put. Keys already present are overwritten, so
        // some of that capacity may go unused.
        ensureCapacity(entryCount + map.size());
        for (Map.Entry<? extends K, ? extends V> entry : map.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Remove all keys in the array map that exist in the given collection.
     * 
     * @param collection The collection whose contents are used to remove keys in
     *            this map.
     * @return Returns true if any keys were removed from the map, else false.
     */
    public boolean removeAllKeys(@NonNull Collection<?> collection) {
        return MapCollectionsHelper.removeAllKeys(this, collection);
    }

    /**
     * Remove all keys in the array map that do <b>not</b> exist in the given
     * collection.
     * 
     * @param collection The collection whose contents are used to determine
     *            which keys to keep in this map.
     * @return Returns true if any keys were removed from the map, else false.
     */
    public boolean retainAllKeys(@NonNull Collection<?> collection) {
        return MapCollectionsHelper.retainAllKeys(this, collection);
    }

    /**
     * Return a {@link java.util.Set} for iterating over and interacting with all mappings
     * in the array map.
     */
    @Override
    public Set<Entry<K, V>> entrySet() {
        return getCollections().entrySet();
    }

    /**
     * Return a {@link java.util.Set} for iterating over and interacting with all keys
     * in the array map.
     */
    @Override
    public Set<K> keySet() {
        return getCollections().keySet();
    }

    /**
     * Return a {@link java.util.Collection} for iterating over and interacting with all values
     * in the array map.
     */
    @Override
    public Collection<V> values() {
        return getCollections().values();
    }
}
