/*
 * Provides Map-style key set, values collection and entry set views over storage that a subclass
 * exposes as indexed rows with two columns, where column 0 holds the key and column 1 the value.
 * The subclass implements the abstract row accessors, and every view and iterator reads and writes
 * through them, so removals or clears made through a view go straight to the backing storage. The
 * three views are created lazily and cached per instance. The static helpers run bulk key
 * operations on any Map.
 */
package app.player;

import android.support.annotation.Nullable;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

abstract class MapCollectionsHelper<K, V> {
    protected abstract Object getColumnValue(int row, int column);

    protected abstract int indexOfKey(Object k);

    protected abstract int indexOfValue(Object v);

    protected abstract void put(K k, V v);

    protected abstract void removeAt(int index);

    /**
     * The three view caches are filled on the first call to keySet, entrySet or values and reused
     * after that. The views hold no data, so one instance per helper serves every caller.
     */
    @Nullable
    MapCollectionsHelper<K, V>.KeySet keySetCache;

    @Nullable
    MapCollectionsHelper<K, V>.EntrySet entrySetCache;

    @Nullable
    MapCollectionsHelper<K, V>.ValuesCollection valuesCache;

    protected abstract V setColumnValue(int index, V newValue);

    protected abstract void clear6();

    protected abstract Map<K, V> getMap();

    /**
     * Stops at the first missing key, and an empty collection gives true.
     */
    public static <K, V> boolean containsAllKeys(Map<K, V> map, Collection<?> collection) {
        for (Object k : collection) {
            if (!map.containsKey(k))
                return false;
        }

        return true;
    }

    /**
     * Reports a change by comparing sizes before and after, so repeated or absent keys in the
     * collection are harmless. For example, removing [a, a, z] from {a, b} takes the size from 2
     * to 1 and returns true.
     */
    public static <K, V> boolean removeAllKeys(Map<K, V> map, Collection<?> collection) {
        int oldSize = map.size();
        for (Object k : collection) {
            map.remove(k);
        }

        return oldSize != map.size();
    }

    /**
     * Removes through the map's own key-set iterator, which is the removal path Map allows during
     * iteration. The result is again a before/after size comparison.
     */
    public static <K, V> boolean retainAllKeys(Map<K, V> map, Collection<?> collection) {
        int oldSize = map.size();
        Iterator<K> it = map.keySet().iterator();
        while (it.hasNext()) {
            if (!collection.contains(it.next()))
                it.remove();
        }

        return oldSize != map.size();
    }

    /**
     * Walks one column by row index. The row count is captured at construction and changed only by
     * this iterator's own remove, so the backing storage must not change by other means while it
     * runs.
     */
    final class ColumnIterator<T> implements Iterator<T> {
        final int column;
        int cursor;
        int size;

        boolean canRemove = false;

        ColumnIterator(int column) {
            this.column = column;
            this.size = size3();
        }

        public boolean hasNext() {
            return cursor < this.size;
        }

        @SuppressWarnings("unchecked")
        public T next() {
            if (!hasNext())
                throw new NoSuchElementException();

            T c = (T) getColumnValue(this.cursor, this.column);
            this.cursor++;
            this.canRemove = true;
            return c;
        }

        public void remove() {
            if (!this.canRemove)
                throw new IllegalStateException();

            // Steps the cursor back onto the row just returned, then removes that row, on the
            // basis that removeAt shifts later rows down one. For example, with size 3, two calls
            // to next() leave the cursor at 2, and remove() sets the cursor to 1 and the size to 2
            // and deletes row 1, so the next call to next() reads the row that used to be row 2.
            this.cursor--;
            this.size--;
            this.canRemove = false;
            removeAt(this.cursor);
        }
    }

    /**
     * Serves as both the iterator and the single Map.Entry it returns: next() advances the index
     * and returns this, so an entry is valid only until the next call and must not be kept. Entry
     * methods throw until next() has been called and again after remove(). Equality and hashing
     * follow the standard Map.Entry rules, with a null key or value hashing as 0.
     */
    final class MapEntryIterator implements Iterator<Map.Entry<K, V>>, Map.Entry<K, V> {
        int index = -1;
        int lastIndex = size3() - 1;
        boolean canRemove = false;


        public boolean hasNext() {
            return this.index < this.lastIndex;
        }

        public Map.Entry<K, V> next() {
            return nextEntry();
        }

        public void remove() {
            if (!this.canRemove)
                throw new IllegalStateException();

            // After removeAt the later rows shift down, so index and lastIndex both step back one
            // and the next call to next() lands on the row that followed.
            removeAt(this.index);
            this.index--;
            this.lastIndex--;
            this.canRemove = false;
        }

        public Map.Entry<K, V> nextEntry() {
            if (!hasNext())
                throw new NoSuchElementException();

            this.index++;
            this.canRemove = true;
            return this;
        }

        public K getKey() {
            if (!this.canRemove)
                throw new IllegalStateException("This container does not support retaining Map.Entry objects");

            return (K) getColumnValue(this.index, 0);
        }

        public V getValue() {
            if (!this.canRemove)
                throw new IllegalStateException("This container does not support retaining Map.Entry objects");

            return (V) getColumnValue(this.index, 1);
        }

        public V setValue(V object) {
            if (!this.canRemove)
                throw new IllegalStateException("This container does not support retaining Map.Entry objects");

            return setColumnValue(this.index, object);
        }

        public boolean equals(Object object) {
            if (!this.canRemove)
                throw new IllegalStateException("This container does not support retaining Map.Entry objects");

            if (!(object instanceof Map.Entry))
                return false;

            Map.Entry entry = (Map.Entry) object;
            return (ContainerUtils.objectsEqual(entry.getKey(), getColumnValue(this.index, 0))) &&
                    (ContainerUtils.objectsEqual(entry.getValue(), getColumnValue(this.index, 1)));
        }

        public int hashCode() {
            if (!this.canRemove)
                throw new IllegalStateException("This container does not support retaining Map.Entry objects");

            Object key = getColumnValue(this.index, 0);
            Object value = getColumnValue(this.index, 1);
            return (key == null ? 0 : key.hashCode()) ^
                    (value == null ? 0 : value.hashCode());
        }

        public String toString() {
            return getKey() + "=" + getValue();
        }
    }

    /**
     * Live key view: contains and remove go through indexOfKey and removeAt, while add throws
     * because a key alone has no value.
     */
    final class KeySet implements Set<K> {
        public boolean add(K object) {
            throw new UnsupportedOperationException();
        }

        public boolean addAll(Collection<? extends K> collection) {
            throw new UnsupportedOperationException();
        }

        public void clear() {
            clear6();
        }

        public boolean contains(Object object) {
            return indexOfKey(object) >= 0;
        }

        public boolean containsAll(Collection<?> collection) {
            return containsAllKeys(getMap(), collection);
        }

        public boolean isEmpty() {
            return size() == 0;
        }

        @SuppressWarnings("unchecked")
        public Iterator<K> iterator() {
            return new ColumnIterator<K>(0);
        }

        public boolean remove(Object object) {
            int index = indexOfKey(object);
            if (index >= 0) {
                removeAt(index);
                return true;
            }

            return false;
        }

        public boolean removeAll(Collection<?> collection) {
            return removeAllKeys(getMap(), collection);
        }

        public boolean retainAll(Collection<?> collection) {
            return retainAllKeys(getMap(), collection);
        }

        public int size() {
            return size3();
        }

        public Object[] toArray() {
            return toArrayOfColumn(0);
        }

        public <T> T[] toArray(T[] array) {
            return toArrayOfColumn(array, 0);
        }

        public boolean equals(Object object) {
            return setEquals(this, object);
        }

        /**
         * Sums the key hashes, counting null as 0, which is the Set contract's hash, so it matches
         * any other Set holding the same keys.
         */
        public int hashCode() {
            int result = 0;
            for (int i = size3() - 1; i >= 0; i--) {
                Object val = getColumnValue(i, 0);
                result += val == null ? 0 : val.hashCode();
            }

            return result;
        }
    }

    /**
     * Live values view. Values may repeat, so remove takes out only the one row whose index
     * indexOfValue returns.
     */
    final class ValuesCollection implements Collection<V> {
        public boolean add(V object) {
            throw new UnsupportedOperationException();
        }

        public boolean addAll(Collection<? extends V> collection) {
            throw new UnsupportedOperationException();
        }

        public void clear() {
            clear6();
        }

        public boolean contains(Object object) {
            return indexOfValue(object) >= 0;
        }

        public boolean containsAll(Collection<?> collection) {
            for (Object object : collection) {
                if (!contains(object))
                    return false;
            }

            return true;
        }

        public boolean isEmpty() {
            return size() == 0;
        }

        @SuppressWarnings("unchecked")
        public Iterator<V> iterator() {
            return new ColumnIterator<V>(1);
        }

        public boolean remove(Object object) {
            int index = indexOfValue(object);
            if (index >= 0) {
                removeAt(index);
                return true;
            }

            return false;
        }

        public boolean removeAll(Collection<?> collection) {
            int size = size3();
            boolean result = false;

            // After removing row i the later rows shift down, so i and the bound both step back
            // one and the same index is checked again. For example, with values [x, y, x] and {x}
            // to remove, row 0 goes, y is kept, then the remaining x goes, leaving [y].
            for (int i = 0; i < size; i++) {
                if (collection.contains(getColumnValue(i, 1))) {
                    removeAt(i);
                    i--;
                    size--;
                    result = true;
                }
            }

            return result;
        }

        public boolean retainAll(Collection<?> collection) {
            int size = size3();
            boolean result = false;

            for (int i = 0; i < size; i++) {
                if (!collection.contains(getColumnValue(i, 1))) {
                    removeAt(i);
                    i--;
                    size--;
                    result = true;
                }
            }

            return result;
        }

        public int size() {
            return size3();
        }

        public Object[] toArray() {
            return toArrayOfColumn(1);
        }

        public <T> T[] toArray(T[] array) {
            return toArrayOfColumn(array, 1);
        }
    }

    /**
     * Live entry view. addAll, contains, iteration, size, clear, equality and hashing work, while
     * single add, the removals and toArray throw UnsupportedOperationException.
     */
    final class EntrySet implements Set<Map.Entry<K, V>> {
        public boolean add(Map.Entry<K, V> object) {
            return addEntry(object);
        }

        public boolean addEntry(Map.Entry<K, V> object) {
            throw new UnsupportedOperationException();
        }

        /**
         * Puts each entry into the map and reports a change only if the row count grew, so
         * replacing the values of existing keys returns false.
         */
        public boolean addAll(Collection<? extends Map.Entry<K, V>> collection) {
            int size = size3();

            for (Map.Entry<K, V> entry : collection)
                put(entry.getKey(), entry.getValue());

            return size != size3();
        }

        public void clear() {
            clear6();
        }

        public boolean contains(Object object) {
            if (!(object instanceof Map.Entry))
                return false;

            Map.Entry entry = (Map.Entry) object;
            int index = indexOfKey(entry.getKey());
            if (index >= 0)
                return ContainerUtils.objectsEqual(getColumnValue(index, 1), entry.getValue());

            return false;
        }

        public boolean containsAll(Collection<?> collection) {
            for (Object object : collection)
                if (!contains(object))
                    return false;

            return true;
        }

        public boolean isEmpty() {
            return size() == 0;
        }

        public Iterator<Map.Entry<K, V>> iterator() {
            return new MapEntryIterator();
        }

        public boolean remove(Object object) {
            throw new UnsupportedOperationException();
        }

        public boolean removeAll(Collection<?> collection) {
            throw new UnsupportedOperationException();
        }

        public boolean retainAll(Collection<?> collection) {
            throw new UnsupportedOperationException();
        }

        public int size() {
            return size3();
        }

        public Object[] toArray() {
            throw new UnsupportedOperationException();
        }

        public <T> T[] toArray(T[] array) {
            throw new UnsupportedOperationException();
        }

        public boolean equals(Object object) {
            return setEquals(this, object);
        }

        /**
         * Adds up, over all rows, key hash XOR value hash with null as 0, so the total matches any
         * Set holding equal entries.
         */
        public int hashCode() {
            int result = 0;

            for (int i = size3() - 1; i >= 0; i--) {
                Object key = getColumnValue(i, 0);
                Object value = getColumnValue(i, 1);

                result += ((key == null ? 0 : key.hashCode()) ^
                        (value == null ? 0 : value.hashCode()));
            }

            return result;
        }
    }

    /**
     * Two sets are equal when the other object is a Set of the same size and this set contains all
     * of its elements. A NullPointerException or ClassCastException from containsAll counts as not
     * equal.
     */
    public static <T> boolean setEquals(Set<T> set, Object object) {
        if (set == object)
            return true;

        if (object instanceof Set) {
            Set s = (Set) object;

            try {
                return set.size() == s.size() && set.containsAll(s);
            } catch (NullPointerException ignored) {
                return false;
            } catch (ClassCastException ignored) {
                return false;
            }
        }

        return false;
    }

    public Object[] toArrayOfColumn(int column) {
        int size = size3();
        Object[] result = new Object[size];

        for (int i = 0; i < size; i++)
            result[i] = getColumnValue(i, column);

        return result;
    }

    /**
     * Follows the Collection.toArray(T[]) contract. An array that is too small is replaced by a
     * new one of the same component type, and spare room gets a null right after the last element.
     * For example, 2 rows copied into a length-4 array fill slots 0 and 1 and set slot 2 to null.
     */
    @SuppressWarnings("unchecked")
    public <T> T[] toArrayOfColumn(T[] array, int column) {
        int size = size3();
        if (array.length < size)
            array = (T[]) Array.newInstance(array.getClass().getComponentType(), size);

        for (int i = 0; i < size; i++)
            array[i] = (T) getColumnValue(i, column);

        if (array.length > size)
            array[size] = null;

        return array;
    }

    protected abstract int size3();

    public Set<Map.Entry<K, V>> entrySet() {
        if (entrySetCache == null)
            entrySetCache = new EntrySet();

        return entrySetCache;
    }

    public Set<K> keySet() {
        if (keySetCache == null)
            keySetCache = new KeySet();

        return keySetCache;
    }

    public Collection<V> values() {
        if (valuesCache == null)
            valuesCache = new ValuesCollection();

        return valuesCache;
    }
}
