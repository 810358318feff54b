package app.player;

import android.support.annotation.Nullable;

/**
 * SparseArray mapping integers to Objects.
 */
public class SparseArrayCompat<E> implements Cloneable {
    /**
     * Marker for a removed entry. Removal only sets this marker, and compact() later squeezes
     * marked slots out.
     */
    private static final Object DELETED = new Object();
    /**
     * True when a slot below count may hold DELETED. Index-based reads compact first so indices
     * stay contiguous.
     */
    private boolean needsCompaction = false;

    /**
     * keys[0..count) are distinct and ascending, and values[i] belongs to keys[i]. Slots at count
     * and beyond are unused spare capacity.
     */
    private int[] keys;
    private Object[] values;
    private int count;

    /**
     * Creates a new SparseArray containing no mappings.
     */
    public SparseArrayCompat() {
        this(10);
    }

    /**
     * Creates a new SparseArray containing no mappings that will not
     * require any additional memory allocation to store the specified
     * number of mappings.  If you supply an initial capacity of 0, the
     * sparse array will be initialized with a light-weight representation
     * not requiring any additional array allocations.
     */
    public SparseArrayCompat(int initialCapacity) {
        // Capacity 0 shares the empty arrays, and the first insertion allocates.
        if (initialCapacity == 0) {
            this.keys = ContainerUtils.EMPTY_INTS;
            this.values = ContainerUtils.EMPTY_OBJECTS;
        } else {
            initialCapacity = ContainerUtils.idealIntArraySize(initialCapacity);
            this.keys = new int[initialCapacity];
            this.values = new Object[initialCapacity];
        }

        this.count = 0;
    }

    /**
     * {@inheritDoc}
     *
     * <p>This implementation composites a new {@code SparseArray} instance
     * and populates it with a shallow copy of the data maintained by
     * the source {@code SparseArray}; the values themselves
     * are not copied.</p>
     */
    @SuppressWarnings("CloneDoesntCallSuperClone")
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copyInstance();
    }

    /**
     * Creates a shallow copy of the SparseArray.
     */
    public SparseArrayCompat<E> copyInstance() {
        SparseArrayCompat<E> clone;

        try {
            clone = (SparseArrayCompat<E>) super.clone();
            clone.keys = this.keys.clone();
            clone.values = this.values.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }

        return clone;
    }

    /**
     * Gets the Object mapped from the specified key, or {@code null}
     * if no such mapping has been made.
     */
    @Nullable
    public E get(int key) {
        return get(key, null);
    }

    /**
     * Gets the Object mapped from the specified key, or the specified Object
     * if no such mapping has been made.
     */
    public E get(int key, E valueIfKeyNotFound) {
        // Searches only the first count keys. A deleted slot still holds its key, so it is found
        // and then reported as absent. get never compacts.
        int i = ContainerUtils.binarySearchInts(this.keys, this.count, key);

        if (i < 0 || this.values[i] == DELETED) {
            return valueIfKeyNotFound;
        } else {
            return (E) this.values[i];
        }
    }

    /**
     * Removes the mapping from the specified key, if there was any.
     */
    public void remove(int key) {
        // Only marks the slot: count is unchanged, and removing an absent or already removed key
        // does nothing.
        int i = ContainerUtils.binarySearchInts(this.keys, this.count, key);

        if (i >= 0) {
            if (this.values[i] != DELETED) {
                this.values[i] = DELETED;
                this.needsCompaction = true;
            }
        }
    }

    /**
     * Alias for {@link #remove(int)}.
     */
    public void delete(int key) {
        remove(key);
    }

    /**
     * Moves live entries left while keeping their order. For keys [1,3,5] with 3 deleted, the
     * result is [1,5] and count becomes 2. Vacated value slots are nulled so removed values are
     * not kept reachable.
     */
    private void compact() {
        int n = this.count;
        int[] keys = this.keys;
        Object[] values = this.values;
        int o = 0;

        for (int i = 0; i < n; ++i) {
            Object val = values[i];

            if (val != DELETED) {
                if (i != o) {
                    keys[o] = keys[i];
                    values[o] = val;
                    values[i] = null;
                }

                ++o;
            }
        }

        this.needsCompaction = false;
        this.count = o;
    }

    /**
     * Adds a mapping from the specified key to the specified value,
     * replacing the previous mapping from the specified key if there
     * was one.
     */
    public void put(int key, E value) {
        int i = ContainerUtils.binarySearchInts(this.keys, this.count, key);

        if (i >= 0) {
            this.values[i] = value;
        } else {
            // ~i is the insertion point that keeps the keys sorted.
            i = ~i; // flip

            // A deleted slot at the insertion point holds a key greater than the new key but
            // smaller than the key after it. Reusing the slot therefore keeps the order, and no
            // shift or growth is needed.
            if (i < this.count && this.values[i] == DELETED) {
                this.keys[i] = key;
                this.values[i] = value;
            } else {
                // Compacts only when the arrays are full, so the arrays do not grow just to keep
                // dead slots. Compaction moves entries, hence the fresh search.
                if (this.needsCompaction && this.count >= this.keys.length) {
                    compact();

                    // Search again because indices may have changed.
                    i = ~ContainerUtils.binarySearchInts(this.keys, this.count, key);
                }

                if (this.count >= this.keys.length) {
                    int n = ContainerUtils.idealIntArraySize(this.count + 1);

                    int[] nkeys = new int[n];
                    Object[] nvalues = new Object[n];

                    // Copies the whole old arrays. Slots past count are copied too but stay
                    // unused.
                    System.arraycopy(this.keys, 0, nkeys, 0, this.keys.length);
                    System.arraycopy(this.values, 0, nvalues, 0, this.values.length);

                    this.keys = nkeys;
                    this.values = nvalues;
                }

                // Shifts the tail right by one to open slot i. When inserting at the end, nothing
                // moves.
                if (this.count - i != 0) {
                    System.arraycopy(this.keys, i, this.keys, i + 1, this.count - i);
                    System.arraycopy(this.values, i, this.values, i + 1, this.count - i);
                }

                this.keys[i] = key;
                this.values[i] = value;
                ++this.count;
            }
        }
    }

    /**
     * Returns the number of key-value mappings that this SparseArray
     * currently stores.
     */
    public int size() {
        // Compacts first so the count excludes removed entries.
        if (this.needsCompaction) {
            compact();
        }

        return this.count;
    }

    /**
     * Given an index in the range `0...size()-1`, returns
     * the key from the {@code index}th key-value mapping that this
     * SparseArray stores.
     *
     * <p>The keys corresponding to indices in ascending order are guaranteed to
     * be in ascending order, e.g., `keyAt(0)` will return the
     * smallest key and `keyAt(size()-1)` will return the largest
     * key.</p>
     */
    public int keyAt(int index) {
        // Compacts first so index k is the k-th live entry in ascending key order.
        if (this.needsCompaction) {
            compact();
        }

        return this.keys[index];
    }

    /**
     * Given an index in the range `0...size()-1`, returns
     * the value from the {@code index}th key-value mapping that this
     * SparseArray stores.
     *
     * <p>The values corresponding to indices in ascending order are guaranteed
     * to be associated with keys in ascending order, e.g.,
     * `valueAt(0)` will return the value associated with the
     * smallest key and `valueAt(size()-1)` will return the value
     * associated with the largest key.</p>
     */
    public E valueAt(int index) {
        if (this.needsCompaction) {
            compact();
        }

        return (E) this.values[index];
    }

    /**
     * Returns the index for which [keyAt] would return the
     * specified key, or a negative number if the specified
     * key is not mapped.
     */
    public int indexOfKey(int key) {
        if (this.needsCompaction) {
            compact();
        }

        return ContainerUtils.binarySearchInts(this.keys, this.count, key);
    }

    /**
     * Returns an index for which [valueAt] would return the
     * specified key, or a negative number if no keys map to the
     * specified value.
     * Beware that this is a linear search, unlike lookups by key,
     * and that multiple keys can map to the same value and this will
     * find only one of them.
     */
    public int indexOfValue(E value) {
        if (this.needsCompaction) {
            compact();
        }

        for (int i = 0; i < this.count; ++i) {
            // Compares by identity, not by equals().
            if (this.values[i] == value) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns true if the key exists in the array. This is equivalent to
     * [indexOfKey][indexOfKey] `>= 0`.
     */
    public boolean containsKey(int key) {
        return indexOfKey(key) >= 0;
    }

    /**
     * Removes all key-value mappings from this SparseArray.
     */
    public void clear() {
        // Values are nulled so they can be collected. Keys and capacity are kept.
        int n = this.count;
        Object[] values = this.values;

        for (int i = 0; i < n; ++i) {
            values[i] = null;
        }

        this.count = 0;
        this.needsCompaction = false;
    }

    /**
     * Puts a key/value pair into the array, optimizing for the case where
     * the key is greater than all existing keys in the array.
     */
    public void append(int key, E value) {
        // A key not above the current last key needs a sorted insert, so it goes through put. A
        // larger key is simply placed at the end.
        if (this.count != 0 && key <= this.keys[this.count - 1]) {
            put(key, value);
        } else {
            if (this.needsCompaction && this.count >= this.keys.length) {
                compact();
            }

            int pos = this.count;

            if (pos >= this.keys.length) {
                int n = ContainerUtils.idealIntArraySize(pos + 1);

                int[] nkeys = new int[n];
                Object[] nvalues = new Object[n];

                System.arraycopy(this.keys, 0, nkeys, 0, this.keys.length);
                System.arraycopy(this.values, 0, nvalues, 0, this.values.length);

                this.keys = nkeys;
                this.values = nvalues;
            }

            this.keys[pos] = key;
            this.values[pos] = value;
            ++this.count;
        }
    }

    /**
     * {@inheritDoc}
     *
     * <p>This implementation composes a string by iterating over its mappings.</p>
     */
    @Override

    public String toString() {
        String string;

        // size() compacts, so count below is the live entry count.
        if (this.size() <= 0) {
            string = "{}";
        } else {
            // 28 characters per entry is only an initial buffer size. The builder grows as needed.
            StringBuilder buffer = new StringBuilder(this.count * 28);
            buffer.append('{');
            int i = 0;

            while (true) {
                if (i >= this.count) {
                    string = buffer.append('}').toString();
                    break;
                }

                if (i > 0) {
                    buffer.append(", ");
                }

                int key = this.keyAt(i);
                buffer.append(key);
                buffer.append('=');
                Object value = this.valueAt(i);

                // Writes a placeholder when the array contains itself, so toString does not
                // recurse forever.
                if (value != this) {
                    buffer.append(value);
                } else {
                    buffer.append("(this Map)");
                }

                ++i;
            }
        }

        return string;
    }
}
