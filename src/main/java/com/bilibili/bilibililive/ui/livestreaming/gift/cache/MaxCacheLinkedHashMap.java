package com.bilibili.bilibililive.ui.livestreaming.gift.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map in access order that keeps at most {@code mMaxCacheSize} entries: a put past the limit
 * drops the entry used least recently. The gift animation caches size it from the free memory.
 */
public class MaxCacheLinkedHashMap<K, V> extends LinkedHashMap<K, V> {
    private int mMaxCacheSize;

    public MaxCacheLinkedHashMap() {
        super(16, 0.75f, true);
    }

    public int getMMaxCacheSize() {
        return mMaxCacheSize;
    }

    public void setMMaxCacheSize(int maxCacheSize) {
        mMaxCacheSize = maxCacheSize;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > mMaxCacheSize;
    }
}
