package com.bilibili.api.base.util;

import java.util.HashMap;

/**
 * Subclasses can add entries through putParams, since put always throws.
 */
public abstract class ParamsMap extends HashMap<String, String> {
    /**
     * constructor of ParamsMap
     *
     * @param size initial size of this map
     */
    public ParamsMap(int size) {
        super(size);
    }

    /**
     * constructor of ParamsMap
     */
    public ParamsMap() {
        // Default initial capacity is 5.
        this(5);
    }

    /**
     * direct puts are not supported
     *
     * @param key   key name
     * @param value param value
     * @throws UnsupportedOperationException always
     */
    @Override
    public final String put(String key, String value) {
        throw new UnsupportedOperationException("Immutable");
    }

    /**
     * batch put params, there must be at least one key-value pair in keyValues;
     * pairs with a null key or value are skipped
     *
     * @param keyValues key-value pairs
     * @throws IllegalArgumentException if there are not at least one key-value pairs and even number of keyValues
     *                                  {@code keyValues.length == 0} or {@code keyValues.length % 2 != 0}
     */
    protected final void putParams(String... keyValues) {
        if (keyValues.length == 0 || (keyValues.length % 2 != 0)) {
            throw new IllegalArgumentException();
        }

        // Keys sit at even indexes and values at odd ones. For example, ("a","1",null,"2") stores
        // only a=1. A repeated key keeps the later value.
        for (int i = 0; i < keyValues.length; ) {
            String key = keyValues[i++];
            String value = keyValues[i++];
            if (key != null && value != null) {
                // Calls HashMap's put directly, bypassing the override that throws.
                super.put(key, value);
            }
        }
    }
}
