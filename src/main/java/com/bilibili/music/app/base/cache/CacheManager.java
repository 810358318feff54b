/*
 * Key-based store for Cacheable objects. In DbCacheManager, save stores under generateKey's
 * result, so load, delete and exists take that key.
 */
package com.bilibili.music.app.base.cache;

/**
 * Description: 缓存Manager
 */
public interface CacheManager {

    <T extends Cacheable> T load(String key, Class<T> tClass);

    <T extends Cacheable> String generateKey(Class<T> tClass, String key);

    boolean save(Cacheable data);

    boolean delete(String key);

    void saveAsync(Cacheable data);

    boolean exists(String key);
}
