package com.bilibili.bplus.followingcard.helper.sys;

import java.util.HashMap;

/**
 * A HashMap whose typed reads give the fallback where the key is absent or holds another type.
 */
public class HashMapSafe<K, V> extends HashMap<K, V> {

    public String getString(K key, String fallback) {
        Object value = get(key);
        return value instanceof String ? (String) value : fallback;
    }

    public long getLong(K key, long fallback) {
        Object value = get(key);
        return value instanceof Number ? ((Number) value).longValue() : fallback;
    }
}
